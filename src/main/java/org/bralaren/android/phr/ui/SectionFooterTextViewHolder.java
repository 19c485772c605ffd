/*
 * Inflates section_footer_text_view_list_item as a RecyclerView row and keeps its one text view.
 */
package org.bralaren.android.phr.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.bralaren.android.phr.R;

public final class SectionFooterTextViewHolder extends RecyclerView.ViewHolder {
    /**
     * This is null if the layout has no text_view id.
     */
    private final TextView textView = (TextView)itemView.findViewById(R.id.text_view);

    public SectionFooterTextViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.section_footer_text_view_list_item, parent, false));
    }
    public final TextView getTextView() {
        return textView;
    }
}
