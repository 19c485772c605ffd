package org.bralaren.android.phr.adapter;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * BaseRecyclerAdapter is an abstract class that simplifies handling multiple View slots in a single Recyclerview.
 * Specifically: it handles a type-based lookup of the rows of your data
 */
public abstract class BaseRecyclerAdapter <RowIdentifierViewType extends ItemViewType, GenericRowIdentifier extends RowItem<RowIdentifierViewType>> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<? extends GenericRowIdentifier> rowData = CollectionsKt.<GenericRowIdentifier>emptyList();

    /**
     * Returns the current row list itself; the cast only narrows the wildcard element type.
     */
    final protected List<GenericRowIdentifier> getRows() {
        return (List<GenericRowIdentifier>)rowData;
    }

    final public void setRowDataWithDiff(List<? extends GenericRowIdentifier> newRowData) {
        // The diff is taken against the list still held in rowData, so it must be calculated
        // before rowData is replaced.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(
            new DiffCallback(rowData, newRowData)
        );
        result.dispatchUpdatesTo(this);
        rowData = newRowData;
    }

    /**
     * Replaces the rows without a diff: every row is rebound and no per-item change animations
     * run.
     */
    final public void setRowData(List<? extends GenericRowIdentifier> newRowData) {
        this.rowData = newRowData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rowData.size();
    }

    // Positions outside the list or rows without a view type fall back to view type 0.
    @Override
    public int getItemViewType(int position) {
        GenericRowIdentifier row = CollectionsKt.getOrNull(rowData, position);
        if (row != null) {
            RowIdentifierViewType type = row.getViewType();
            if (type != null) {
                return type.getValue();
            }
        }
        return 0;
    }
}
