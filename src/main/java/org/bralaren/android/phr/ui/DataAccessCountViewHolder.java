/*
 * Builds a row from data_access_count_list_item through RoundedCornersViewHolder, which receives
 * the layout, inflater and parent. It then keeps the row's top and bottom text views.
 */
package org.bralaren.android.phr.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import org.bralaren.android.phr.R;

public final class DataAccessCountViewHolder extends RoundedCornersViewHolder {
    private final TextView topTextView;
    private final TextView bottomTextView;

    public DataAccessCountViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // the fourth argument takes its default value
        super(R.layout.data_access_count_list_item, inflater, parent);
        // itemView is filled in during superclass construction, so the final fields can only be
        // set after the super call.
        topTextView = (TextView)itemView.findViewById(R.id.top_text_view);
        bottomTextView = (TextView)itemView.findViewById(R.id.bottom_text_view);
    }
    public final TextView getBottomTextView() {
        return bottomTextView;
    }

    public final TextView getTopTextView() {
        return topTextView;
    }
}
