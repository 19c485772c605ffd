/*
 * Orders items by data provider name, casting both to DataProviderWithAuthAndDataSyncEventIds, so
 * other types throw ClassCastException.
 */
package org.bralaren.android.phr.accountsummary

class ComparatorByValue<T> : Comparator<T> {
    override fun compare(a: T, b: T) = compareValues(
        (a as DataProviderWithAuthAndDataSyncEventIds).dataProvider.name,
        (b as DataProviderWithAuthAndDataSyncEventIds).dataProvider.name
    )
}
