/*
 * Extensions shift a java.util.Date by whole minutes or read its epoch milliseconds as a local
 * date or date-time in a zone, which is the system default unless one is given.
 */
package org.bralaren.android.common.time.dates

import java.time.Instant
import java.time.ZoneId

fun java.util.Date.plusMinutes(minutes: Long): java.util.Date {
    // One minute is 60000 ms, so plusMinutes(90) adds 5,400,000 ms and a negative count moves the
    // date earlier.
    return java.util.Date(time + minutes * 60000)
}

fun java.util.Date.toLocalDate(zone: ZoneId = ZoneId.systemDefault()): java.time.LocalDate {
    return Instant
        .ofEpochMilli(time)
        .atZone(zone)
        .toLocalDate()
}

fun java.util.Date.toLocalDateTime(zone: ZoneId = ZoneId.systemDefault()): java.time.LocalDateTime {
    return Instant
        .ofEpochMilli(time)
        .atZone(zone)
        .toLocalDateTime()
}
