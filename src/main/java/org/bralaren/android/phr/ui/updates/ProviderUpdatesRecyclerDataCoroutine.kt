package org.bralaren.android.phr.ui.updates

import android.content.Context
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.updates.DailyUpdateSummary
import org.bralaren.android.phr.ui.updates.UpdatesFragment.RowIdentifier

/**
 * Build [UpdatesFragment.RowIdentifier]s for updates specific to a provider
 * @param context used to dereference resources
 * @param summaries summaries to present as rows
 * @param provider provider to be used in display
 */
fun buildProviderUpdateRows(
    context: Context,
    summaries: List<DailyUpdateSummary>,
    provider: DataProvider?,
    dataSyncEventIdentifiers: Set<DataSyncEventIdentifier>,
): List<RowIdentifier> {
    // The header row is always first, even when provider is null.
    val rowList = mutableListOf<RowIdentifier>()

    rowList.add(RowIdentifier.ProviderHeader(provider))

    // The sync row is added only when some sync identifier has this provider's identifier.
    provider?.let { currentProvider ->
        if (dataSyncEventIdentifiers.filter { it.providerId == currentProvider.identifier }.isNotEmpty()) {
            rowList.add(RowIdentifier.SyncInProgressRow)
        }
    }

    // Filter by provider id
    val providerSpecificDaySummaries = summaries.mapNotNull { daySummary ->
        val filteredDataProviderSummaries =
            daySummary.dataProviderSyncSummaries.filter { dataProviderSummary ->
                provider?.let { dataProviderSummary.dataProvider.identifier == it.identifier } ?: false
            }

        // If there are any filtered provider updates that match the current provider
        if (filteredDataProviderSummaries.isNotEmpty()) {
            /*
         * If we were, copy the original daySummary data and substitute in the filtered provider
         * data for the day's summaries.
         */
            daySummary.copy(daySummary.date, filteredDataProviderSummaries, daySummary.dataQueryingAppIds)
        } else {
            // If there was no provider summary data, the day is dropped
            null
        }
    }
    // Only days with at least one summary for this provider remain. A null provider matches none,
    // so only the header is returned.
    for (daySummary in providerSpecificDaySummaries) {
        val isToday = daySummary.date == org.threeten.bp.LocalDate.now()
        val dateFormatter = if (isToday)
            UpdatesFragment.getOrCreateUpdatesTodayFormatter(context)
        else UpdatesFragment.getOrCreateUpdatesFormatter(context)
        val date = dateFormatter.format(daySummary.date)
        rowList.add(RowIdentifier.DateRow(date))
        for (dataProviderSummary in daySummary.dataProviderSyncSummaries) {
            // recordSyncSummaries must be non-empty, because last() throws NoSuchElementException
            // on an empty list.
            val lastRecord = dataProviderSummary.recordSyncSummaries.last()
            for (recordSummary in dataProviderSummary.recordSyncSummaries) {
                val formattedText =
                    context.getString(
                        recordSummary.recordViewType.updateFormatRes,
                        recordSummary.recordCount
                    )

                rowList.add(
                    if (recordSummary == lastRecord) {
                        RowIdentifier.RecordSyncSummaryTop(
                            recordSummary.recordViewType.iconRes,
                            formattedText,
                            dataProviderSummary.dataSyncEventIdentifier
                        )
                    } else {
                        RowIdentifier.RecordSyncSummaryMiddle(
                            recordSummary.recordViewType.iconRes,
                            formattedText,
                            dataProviderSummary.dataSyncEventIdentifier
                        )
                    }
                )
            }
            // Each provider block ends with one view-records row tied to its sync event.
            rowList.add(
                RowIdentifier.ViewRecords(
                    R.string.view_records,
                    dataProviderSummary.dataSyncEventIdentifier
                )
            )
        }
    }
    return rowList
}
