/*
 * Builds the ordered row list for the main updates screen in three parts. The first part is a
 * re-auth section, shown only when providers await re-authorization. The second is an updates
 * section capped at three days. The third is a sources section whose provider rows take
 * position-specific types. The set of pending sync identifiers is reduced to provider ids, which
 * feed the re-auth status text, while the full set decides whether a sync-in-progress row appears.
 * Rows are appended in display order and nothing is reordered afterwards.
 */
package org.bralaren.android.phr.ui.updates

import android.content.Context
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.interapp.models.ClientApplicationInterfaceElements
import org.bralaren.android.phr.updates.DailyUpdateSummary
import org.bralaren.android.phr.updates.DataProviderWithAuthLog
import org.bralaren.android.phr.updates.DataProviderWithCurrentState
import org.bralaren.android.phr.ui.updates.UpdatesFragment.RowIdentifier
import org.bralaren.android.phr.util.AppInfoKt

fun buildMainUpdateRows(
    context: Context,
    reauthProviders: List<DataProviderWithAuthLog>,
    summaries: List<DailyUpdateSummary>,
    providerStates: List<DataProviderWithCurrentState>,
    appElements: Map<String, ClientApplicationInterfaceElements>,
    dataSyncEventIdentifiers: Set<DataSyncEventIdentifier>
): List<RowIdentifier> {
    val rowList = mutableListOf<RowIdentifier>()

    // Ids of the providers that currently have a sync in progress
    val dataSyncEventProviderIds = dataSyncEventIdentifiers.map { it.providerId }.toSet()

    //add section for "providers I selected to fetch their updates, but they are waiting on re-auth"
    if (reauthProviders.isNotEmpty()) {
        // The size can only be one or more here; exactly one picks the singular title and
        // accessory strings, and any larger count, such as 2, picks the plural pair.
        val pluralRes =
            when (reauthProviders.size) {
                1 -> Pair(
                    R.string.summary_updates_provider_reauth_prompt_title_singular,
                    R.string.summary_updates_provider_reauth_prompt_accessory_singular,
                )

                else -> Pair(
                    R.string.summary_updates_provider_reauth_prompt_title_plural,
                    R.string.summary_updates_provider_reauth_prompt_accessory_plural,
                )
            }
        // The prompt header goes before the provider rows it introduces.
        rowList.add(RowIdentifier.ExpiredProviderPrompt(pluralRes.first, pluralRes.second))
        // Each re-auth row gets status text built with no sync event identifier, plus a flag that
        // is true when that provider's identifier is among the syncing provider ids.
        rowList.addAll(reauthProviders.map { provider ->
            RowIdentifier.ProviderInReAuthPrompt(
                provider.dataProvider,
                UpdatesFragment.getSourceStatusText(
                    context,
                    provider.authLog,
                    null,
                    dataSyncEventProviderIds.contains(provider.dataProvider.identifier)
                ),
                provider.dataProvider.logoUri,
                provider.authLog.userId
            )
        })
    }

    // The size can never be negative, so this branch means no summaries and no pending syncs,
    // leaving just the title and the explanation row.
    if (summaries.size <= 0 && dataSyncEventIdentifiers.isEmpty()) {
        // no updates and nothing syncing
        rowList.add(RowIdentifier.SectionTitle(R.string.updates))
        rowList.add(RowIdentifier.WhyDontISeeMyRecords(R.string.why_dont_i_see_all_my_records))
    } else {
        // This branch is reached when there are summaries, pending syncs or both.
        rowList.add(RowIdentifier.SectionTitle(R.string.updates))

        // Show syncInProgress text if there are entries which are being fetched
        if (dataSyncEventIdentifiers.isNotEmpty()) {
            //add in progress section
            rowList.add(RowIdentifier.SyncInProgressRow)
        }

        // The cap keeps at most three days: five summaries give the first three, two give both,
        // and zero with a pending sync gives an empty loop.
        for (daySummary in summaries.subList(0, summaries.size.coerceAtMost(3))) {
            val isToday = daySummary.date == org.threeten.bp.LocalDate.now()
            val dateFormatter = if (isToday) {
                UpdatesFragment.getOrCreateUpdatesTodayFormatter(context)
            } else {
                UpdatesFragment.getOrCreateUpdatesFormatter(context)
            }
            val date = dateFormatter.format(daySummary.date)
            rowList.add(RowIdentifier.DateRow(date))
            // Each provider block is a name row, one row per record summary and a ViewRecords row,
            // all sharing the provider summary's sync identifier.
            for (dataProviderSummary in daySummary.dataProviderSyncSummaries) {
                val wrapperName = dataProviderSummary.dataProvider.name
                rowList.add(
                    RowIdentifier.ProviderName(
                        wrapperName,
                        dataProviderSummary.dataSyncEventIdentifier
                    )
                )
                for (recordSummary in dataProviderSummary.recordSyncSummaries) {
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
            if (daySummary.dataQueryingAppIds.isNotEmpty()) {
                rowList.add(RowIdentifier.AppActivity(R.string.updates_app_activity))
            }
            for ((index, appId) in daySummary.dataQueryingAppIds.withIndex()) {
                // AppInfoKt's name takes precedence, and appElements is only a fallback, so the
                // name is null when both lookups miss.
                val appName = AppInfoKt.getAppName(context, appId) ?: appElements[appId]?.name
                val appLogo = AppInfoKt.getAppIcon(context, appId)
                val fhirLogo = appElements[appId]?.icon
                // Only the final app id of each day is flagged; with two ids, only index 1 is
                // marked last.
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

        // When the section exists only because of a pending sync, neither the see-all row nor the
        // explanation row is added.
        if (summaries.size > 0) {
            rowList.add(RowIdentifier.SeeAllUpdates(R.string.see_all_updates))
            rowList.add(RowIdentifier.WhyDontISeeMyRecords(R.string.why_dont_i_see_all_my_records))
        }
    }
    // The sources title is added in every case, after whichever updates branch ran.
    rowList.add(RowIdentifier.SectionTitle(R.string.sources))

    // Add rows for active data providers list
    if (providerStates.isEmpty()) {
        // Add in empty state row
        rowList.add(RowIdentifier.AddSourceButton(R.string.generic_add_source))
    } else {
        // Add data provider(s) list
        val lastIndex = providerStates.size - 1
        // mapIndexed keeps the providerStates order, and each element's position picks its row
        // type.
        rowList.addAll(providerStates.mapIndexed { index, state ->
            val status = UpdatesFragment.getSourceStatusText(
                context, state.authLog, state.lastDataSyncEventIdentifier,
                state.isRefreshing
            )
            // For any auth status other than active, isRefreshing and isActive are forced to false
            // while nextRefreshPossibleAt is kept; the status text above still uses the unmodified
            // state.isRefreshing.
            val (isRefreshing, nextRefreshPossibleAt, isActive) = when (state.authLog.authStatus) {
                DataProviderAuthStatus.active -> Triple(
                    state.isRefreshing,
                    state.nextRefreshPossibleAt,
                    true
                )

                else -> {
                    // Provider is not active: shown neither refreshing nor active
                    Triple(false, state.nextRefreshPossibleAt, false)
                }
            }
            when {
                // This case is checked first, so a single provider gets ProviderSingle rather than
                // ProviderTop; three providers become Top, Middle and Bottom, and two become Top
                // and Bottom.
                lastIndex == 0 -> {
                    RowIdentifier.ProviderSingle(
                        state.dataProvider.name,
                        status,
                        state.dataProvider.logoUri,
                        isActive,
                        isRefreshing,
                        nextRefreshPossibleAt,
                        state.dataProvider,
                    )
                }

                // Reached only when there are at least two providers.
                index == 0 -> {
                    RowIdentifier.ProviderTop(
                        state.dataProvider.name,
                        status,
                        state.dataProvider.logoUri,
                        isActive,
                        isRefreshing,
                        nextRefreshPossibleAt,
                        state.dataProvider,
                    )
                }

                // The last of two or more providers gets the bottom variant.
                index == lastIndex -> {
                    RowIdentifier.ProviderBottom(
                        state.dataProvider.name,
                        status,
                        state.dataProvider.logoUri,
                        isActive,
                        isRefreshing,
                        nextRefreshPossibleAt,
                        state.dataProvider,
                    )
                }

                else -> {
                    // Only providers between the first and the last, which exist when there are
                    // three or more, land here.
                    RowIdentifier.ProviderMiddle(
                        state.dataProvider.name,
                        status,
                        state.dataProvider.logoUri,
                        isActive,
                        isRefreshing,
                        nextRefreshPossibleAt,
                        state.dataProvider,
                    )
                }
            }
        })

        // Add in 'Manage sources'
        rowList.add(RowIdentifier.ManageSources(R.string.manage_sources))
    }
    // The list always ends with the sources section, closed by either the add-source button or the
    // manage-sources row.
    return rowList
}
