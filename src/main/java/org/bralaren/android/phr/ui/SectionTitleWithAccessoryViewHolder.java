/*
 * Inflates the section_title_list_item layout as a RecyclerView row and keeps its main text view
 * and an accessory text view beside it.
 */
package org.bralaren.android.phr.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.bralaren.android.phr.R;

public final class SectionTitleWithAccessoryViewHolder extends RecyclerView.ViewHolder {
    private final TextView textView = (TextView)itemView.findViewById(R.id.text_view);
    /**
     * This is null if section_title_list_item has no accessory_text id, because the cast lets null
     * through.
     */
    private final TextView accessoryText = (TextView)itemView.findViewById(R.id.accessory_text);

    public SectionTitleWithAccessoryViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.section_title_list_item, parent, false));
    }

    public final TextView getAccessoryText() {
        return accessoryText;
    }
    public final TextView getTextView() {
        return textView;
    }
}
