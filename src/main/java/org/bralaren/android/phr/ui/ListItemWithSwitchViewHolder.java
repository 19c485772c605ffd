/*
 * Holds the label and the switch of one list row built from the list_item_with_switch layout. Both
 * views are looked up once, so an adapter can bind them through the getters without searching the
 * view tree on every bind.
 */
package org.bralaren.android.phr.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import org.bralaren.android.phr.R;

import kotlin.jvm.internal.Intrinsics;

public final class ListItemWithSwitchViewHolder extends RoundedCornersViewHolder {
    /**
     * Field initializers run after the super constructor has stored the inflated row in itemView,
     * so these lookups see the row's views; an id absent from the layout leaves the field null.
     */
    private final TextView textView = (TextView)itemView.findViewById(R.id.text_view);
    private final Switch switchControl = (Switch)itemView.findViewById(R.id.switch1);

    public ListItemWithSwitchViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // 8 marks the fourth argument as left to its default value
        super(R.layout.list_item_with_switch, inflater, parent);
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Intrinsics.checkNotNullParameter(parent, "parent");
    }

    public final Switch getSwitchControl() {
        return switchControl;
    }

    public final TextView getTextView() {
        return textView;
    }
}
