package org.bralaren.android.phr.browse

import org.bralaren.android.phr.ui.browse.DataTypeViewType

/**
 * Equality needs both the summary type and the count, so the same type with a changed count is a
 * different value.
 */
data class DataTypeSummary(
    val summaryType: SummaryType,
    val recordCount: Int
) {
    /**
     * What a summary row counts: the records of one data type view, the unreadable records, or the
     * verifiable credentials.
     */
    sealed class SummaryType {
        /**
         * Compared by dataTypeViewType, so two summaries for different view types are unequal.
         */
        data class DataType(val dataTypeViewType: DataTypeViewType) : SummaryType()

        object UnreadableRecords : SummaryType()

        object VerifiableCredentials : SummaryType()
    }
}
