/*
 * States for browsing data types, kept as a closed set of cases.
 */
package org.bralaren.android.phr.browse

sealed class DataTypesState {
    object Idle : DataTypesState()
}
