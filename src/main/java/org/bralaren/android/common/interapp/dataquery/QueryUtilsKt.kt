package org.bralaren.android.common.interapp.dataquery

import java.time.Instant
import java.util.Date
import org.bralaren.android.common.util.ISO8601DateSerializer

/**
 * Dates in data query URIs are ISO-8601 instants in UTC, e.g. "2021-03-01T12:00:00Z".
 */
object QueryUtils {
    fun formatDate(date: Date): String = Instant.ofEpochMilli(date.time).toString()

    /**
     * Null when the text is no ISO-8601 date-time.
     */
    fun parseDate(dateString: String): Date? =
        try {
            ISO8601DateSerializer.parse(dateString)
        } catch (e: ISO8601DateSerializer.ParseException) {
            null
        }
}
