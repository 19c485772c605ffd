/*
 * Inflates scoping_by_codes_explanation_list_item as a RecyclerView row and keeps its one text
 * view.
 */
package org.bralaren.android.phr.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.bralaren.android.phr.R;

public final class ScopingByCodesExplanationViewHolder extends RecyclerView.ViewHolder {
    /**
     * Runs after super() has set itemView to the inflated row.
     */
    private final TextView textView = (TextView)itemView.findViewById(R.id.text_view);

    public ScopingByCodesExplanationViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.scoping_by_codes_explanation_list_item, parent, false));
    }
    public final TextView getTextView() {
        return textView;
    }
}
