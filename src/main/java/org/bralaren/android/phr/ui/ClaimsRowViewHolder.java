/*
 * Inflates the claims_row_list_item layout as a RecyclerView row and keeps its top and bottom text
 * views for the binding code to fill.
 */
package org.bralaren.android.phr.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.bralaren.android.phr.R;

public final class ClaimsRowViewHolder extends RecyclerView.ViewHolder {
    private final TextView topTextView = (TextView)itemView.findViewById(R.id.top_text_view);
    private final TextView bottomTextView = (TextView)itemView.findViewById(R.id.bottom_text_view);

    public ClaimsRowViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Passing false keeps the row detached. The parent only supplies layout params, and
        // RecyclerView adds the view itself.
        super(inflater.inflate(R.layout.claims_row_list_item, parent, false));
    }
    public final TextView getBottomTextView() {
        return bottomTextView;
    }
    public final TextView getTopTextView() {
        return topTextView;
    }
}
