/*
 * Helpers the mHealth shims share. formatDateTime renders an instant as an ISO-8601 date-time with
 * the given zone's offset, e.g. 2021-03-04T10:15:30+05:30.
 */
package org.bralaren.android.phr.data.mhealth.shims

import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date

object ShimUtils {
    fun formatDateTime(date: Date, zoneId: ZoneId): String =
        OffsetDateTime.ofInstant(date.toInstant(), zoneId).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
}
