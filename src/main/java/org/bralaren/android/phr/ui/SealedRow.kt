package org.bralaren.android.phr.ui

/**
 * A navigation request that a dashboard screen hands to MainActivity through
 * MainActivityViewModel.
 */
sealed class SealedRow {
    /** Return to the account summary tab. */
    object Placeholder : SealedRow()
}
