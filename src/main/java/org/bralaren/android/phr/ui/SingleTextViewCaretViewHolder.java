package org.bralaren.android.phr.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import org.bralaren.android.phr.R;

/**
 * One-text row built through RoundedCornersViewHolder.
 */
public final class SingleTextViewCaretViewHolder extends RoundedCornersViewHolder {
    private final TextView textView;

    public SingleTextViewCaretViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // the fourth argument takes its default value
        super(R.layout.single_textview_caret_list_item, inflater, parent);
        // This runs after super because itemView is set only by then.
        textView = (TextView)itemView.findViewById(R.id.text_view);
    }
    public final TextView getTextView() {
        return textView;
    }
}
