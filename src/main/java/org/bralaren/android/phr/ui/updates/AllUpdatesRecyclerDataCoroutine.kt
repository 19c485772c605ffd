/*
 * Flattens daily update summaries into one ordered list of row descriptors for the all-updates
 * list. It adds a sync-in-progress row when any sync event is pending. Then, for each day, it adds
 * a date row, a block of rows for each provider and a block of rows for the apps that queried data
 * that day. Rows are only appended, never sorted, so list order is display order. The only inputs
 * besides the arguments are the current date and the lookups made through the context.
 */
package org.bralaren.android.phr.ui.updates

import android.content.Context
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.interapp.models.ClientApplicationInterfaceElements
import org.bralaren.android.phr.updates.DailyUpdateSummary
import org.bralaren.android.phr.ui.updates.UpdatesFragment.RowIdentifier
import org.bralaren.android.phr.util.AppInfoKt

/**
 * Create data for "All Updates" screen.
 *
 * @param context context, needed for string resources
 * @param summaries summary data
 */
fun buildAllUpdateRows(
    context: Context,
    summaries: List<DailyUpdateSummary>,
    appElements: Map<String, ClientApplicationInterfaceElements>,
    dataSyncEventIdentifiers: Set<DataSyncEventIdentifier>
): List<RowIdentifier> {
    // Stays empty when there are no summaries and no pending sync identifiers.
    val rowList = mutableListOf<RowIdentifier>()

    // Show syncInProgress text if there are entries which are being fetched
    if (dataSyncEventIdentifiers.isNotEmpty()) {
        //add in progress section
        rowList.add(RowIdentifier.SyncInProgressRow)
    }

    // Every summary is shown, in the given order; buildMainUpdateRows, by contrast, keeps only the
    // first three.
    for (daySummary in summaries) {
        // The "today" formatter is used only when the date equals org.threeten.bp.LocalDate.now().
        val isToday = daySummary.date == org.threeten.bp.LocalDate.now()
        val dateFormatter = if (isToday) {
            UpdatesFragment.getOrCreateUpdatesTodayFormatter(context)
        } else {
            UpdatesFragment.getOrCreateUpdatesFormatter(context)
        }
        // Only the formatted string is kept in the row, so the date rendering is fixed at build
        // time.
        val date = dateFormatter.format(daySummary.date)
        rowList.add(RowIdentifier.DateRow(date))
        // Each provider yields a ProviderName row, one row per record summary and a closing
        // ViewRecords row, all tagged with that provider summary's dataSyncEventIdentifier; for
        // example, two record summaries give four rows.
        for (dataProviderSummary in daySummary.dataProviderSyncSummaries) {
            val wrapperName = dataProviderSummary.dataProvider.name
            rowList.add(
                RowIdentifier.ProviderName(
                    wrapperName,
                    dataProviderSummary.dataSyncEventIdentifier
                )
            )
            for (recordSummary in dataProviderSummary.recordSyncSummaries) {
                // The record count is passed as the format argument of the view type's update
                // string resource.
                val formattedText =
                    context.getString(
                        recordSummary.recordViewType.updateFormatRes,
                        recordSummary.recordCount,
                    )

                rowList.add(
                    RowIdentifier.RecordSyncSummaryMiddle(
                        recordSummary.recordViewType.iconRes,
                        formattedText,
                        dataProviderSummary.dataSyncEventIdentifier,
                    )
                )
            }
            rowList.add(
                RowIdentifier.ViewRecords(
                    R.string.view_records,
                    dataProviderSummary.dataSyncEventIdentifier
                )
            )
        }
        // The app-activity header is added only when at least one app id exists, so a day with no
        // querying apps gets no empty section.
        if (daySummary.dataQueryingAppIds.isNotEmpty()) {
            rowList.add(RowIdentifier.AppActivity(R.string.updates_app_activity))
        }
        for ((index, appId) in daySummary.dataQueryingAppIds.withIndex()) {
            // The name from AppInfoKt wins, and the appElements entry is only a fallback, so
            // appName can still be null if both miss; fhirLogo is null whenever appId is absent
            // from the map.
            val appName = AppInfoKt.getAppName(context, appId) ?: appElements[appId]?.name
            val appLogo = AppInfoKt.getAppIcon(context, appId)
            val fhirLogo = appElements[appId]?.icon
            // With three app ids, indexes 0, 1 and 2 are visited and only index 2 is marked last.
            val isLastEntry = index == daySummary.dataQueryingAppIds.size - 1

            rowList.add(
                RowIdentifier.DataAccessUpdate(
                    appLogo,
                    fhirLogo,
                    appName,
                    isLastEntry,
                    appId,
                    daySummary.date
                )
            )
        }
    }

    return rowList
}
