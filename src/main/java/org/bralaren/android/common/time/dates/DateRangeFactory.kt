/*
 * Builds a day range as a pair of Dates: the start is the day's first moment and the end is the
 * next day's first moment, both in the system zone.
 */
package org.bralaren.android.common.time.dates

class DateRangeFactory {
    fun dayRange(date: java.time.LocalDate): Pair<java.util.Date, java.util.Date> {
        val start = date.toDate()
        val end = java.time.LocalDate.ofEpochDay(date.toEpochDay() + 1).toDate()
        return Pair(start, end)
    }

    fun dayRangeOf(date: java.util.Date): Pair<java.util.Date, java.util.Date> {
        return dayRange(date.toLocalDate())
    }
}
