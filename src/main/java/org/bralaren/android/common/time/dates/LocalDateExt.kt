/*
 * Converts a LocalDate into the Date at the day's first moment in a zone, which is the system
 * default unless one is given.
 */
package org.bralaren.android.common.time.dates

import java.time.ZoneId

fun java.time.LocalDate.toDate(zoneId: ZoneId = ZoneId.systemDefault()): java.util.Date {
    return java.util.Date(atStartOfDay(zoneId).toInstant().toEpochMilli())
}
