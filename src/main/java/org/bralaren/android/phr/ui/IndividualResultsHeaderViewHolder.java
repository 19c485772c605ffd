/*
 * Inflates the individual_results_header layout as a RecyclerView row and keeps its title view.
 */
package org.bralaren.android.phr.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.bralaren.android.phr.R;

public final class IndividualResultsHeaderViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleTextView = (TextView)itemView.findViewById(R.id.title_text_view);

    public IndividualResultsHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Passing false leaves attaching to RecyclerView, while the parent still supplies the
        // layout params.
        super(inflater.inflate(R.layout.individual_results_header, parent, false));
    }

    public final TextView getTitleTextView() {
        return titleTextView;
    }
}
