package org.bralaren.android.phr.ui.timeline

import org.bralaren.android.phr.data.dataprovider.DataProvider
import java.util.Date

/**
 * What the timeline shows: nothing yet, or the current user's providers with their fetches and
 * record days.
 */
sealed class TimelineState {
    object Empty : TimelineState()

    /** rows: one entry per provider, most recent activity first. */
    data class Loaded(val rows: List<TimelineProviderRecords>) : TimelineState()
}

/** A provider's fetches and the days its records are dated, each newest first. */
data class TimelineProviderRecords(
    val provider: DataProvider,
    val fetches: List<TimelineProviderDate>,
    val days: List<TimelineProviderDay>,
)

/** One fetch from a provider, at the time it ran. */
data class TimelineProviderDate(val provider: DataProvider, val date: Date)

/** One day on which records of a provider are dated. */
data class TimelineProviderDay(val provider: DataProvider, val summaryDate: Date)
