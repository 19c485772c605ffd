package org.bralaren.android.phr.adapter;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * DiffCallback compares two lists of rows for DiffUtil. It is used in conjunction with a
 * RecyclerView.Adapter to efficiently render data changes without needing to recalculate
 * the entire data set.
 */
final class DiffCallback<GenericRowIdentifier> extends DiffUtil.Callback {

    private final List<GenericRowIdentifier> oldList;
    private final List<GenericRowIdentifier> newList;

    /**
     * The lists are stored as passed, not copied, so changing either one while DiffUtil runs
     * changes the result.
     */
    public DiffCallback(List<? extends GenericRowIdentifier> oldList, List<? extends GenericRowIdentifier> newList) {
        this.oldList = (List<GenericRowIdentifier>)oldList;
        this.newList = (List<GenericRowIdentifier>)newList;
    }
    @Override
    public int getOldListSize() {
        // This and getNewListSize bound the positions DiffUtil passes to the two item checks
        // below.
        return this.oldList.size();
    }

    @Override
    public int getNewListSize() {
        return this.newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return Intrinsics.areEqual(this.oldList.get(oldItemPosition), this.newList.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return Intrinsics.areEqual(this.oldList.get(oldItemPosition), this.newList.get(newItemPosition));
    }
}
