/*
 * Inflates generic_primary_button_list_item as a RecyclerView row and keeps its one button.
 */
package org.bralaren.android.phr.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import org.bralaren.android.phr.R;

public final class GenericPrimaryButtonViewHolder extends RecyclerView.ViewHolder {
    /**
     * This throws ClassCastException if the view with this id is not a Button.
     */
    private final Button button = (Button)itemView.findViewById(R.id.button);

    public GenericPrimaryButtonViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.generic_primary_button_list_item, parent, false));
    }

    public final Button getButton() {
        return button;
    }
}
