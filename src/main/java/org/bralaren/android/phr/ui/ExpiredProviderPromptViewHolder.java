/*
 * Inflates the expired_provider_prompt_list_item layout as a RecyclerView row and keeps its header
 * and supporting text views for binding.
 */
package org.bralaren.android.phr.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.bralaren.android.phr.R;

public final class ExpiredProviderPromptViewHolder extends RecyclerView.ViewHolder {
    /**
     * Field initializers run after super() stores the inflated row in itemView, so these lookups
     * search that row.
     */
    private final TextView headerTextView = (TextView)itemView.findViewById(R.id.header_textview);
    private final TextView supportingTextView = (TextView)itemView.findViewById(R.id.supporting_textview);

    public ExpiredProviderPromptViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.expired_provider_prompt_list_item, parent, false));
    }
    public final TextView getSupportingTextView() {
        return supportingTextView;
    }

    public final TextView getHeaderTextView() {
        return headerTextView;
    }
}
