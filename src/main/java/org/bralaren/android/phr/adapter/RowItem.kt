package org.bralaren.android.phr.adapter

/**
 * RowItem is an object that provides its view type so cells can be
 * located in complex views with sections of different cell renderings
 */
interface RowItem<RowIdentifierViewType : ItemViewType> {
    /**
     * Its value decides the view type getItemViewType reports for this row.
     */
    val viewType: RowIdentifierViewType
}
