/*
 * Provides Date helpers: shifting a Date by minutes, and converting a Date to a threetenbp
 * LocalDate or LocalDateTime in a zone. Each $default form fills in the system default zone when
 * the zone argument was left out, then calls the full form.
 */
package org.bralaren.android.phr.util;

import java.util.Date;

public final class DateExtensionsKt {
    public static final Date plusMinutes(Date date, long minutes) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(date, "$this$plusMinutes");
        // Minutes become milliseconds at 60000 per minute, so 90 minutes adds 5400000 ms and a
        // negative count moves the date back.
        return new Date(date.getTime() + (minutes * 60000));
    }

    public static final org.threeten.bp.LocalDate toLocalDate(Date date, org.threeten.bp.ZoneId zone) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(date, "$this$toLocalDate");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(zone, "zone");
        // The instant is read through epoch milliseconds, so the same Date can give different
        // calendar days: a moment just after midnight UTC falls on the previous day in a zone
        // behind UTC.
        org.threeten.bp.LocalDate v = org.threeten.bp.Instant.ofEpochMilli(date.getTime()).atZone(zone).toLocalDate();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(v, "Instant.ofEpochMilli(thi…tZone(zone).toLocalDate()");
        return v;
    }

    /**
     * Bit 0 of mask is set when the caller omitted zone; only in that case is zone replaced by
     * org.threeten.bp.ZoneId.systemDefault(). The other arguments are passed on unchanged.
     */
    public static /* synthetic */ org.threeten.bp.LocalDate toLocalDate$default(Date toLocalDate, org.threeten.bp.ZoneId zone, int mask, Object obj) {
        if ((mask & 1) != 0) {
            zone = org.threeten.bp.ZoneId.systemDefault();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(zone, "ZoneId.systemDefault()");
        }
        return DateExtensionsKt.toLocalDate(toLocalDate, zone);
    }

    public static final org.threeten.bp.LocalDateTime toLocalDateTime(Date date, org.threeten.bp.ZoneId zone) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(date, "$this$toLocalDateTime");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(zone, "zone");
        // The zone is dropped after conversion, so the result holds the wall-clock time in that
        // zone with no offset attached.
        org.threeten.bp.LocalDateTime localDateTime = org.threeten.bp.Instant.ofEpochMilli(date.getTime()).atZone(zone).toLocalDateTime();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(localDateTime, "Instant.ofEpochMilli(thi…e(zone).toLocalDateTime()");
        return localDateTime;
    }

    /**
     * Uses the same mask rule as toLocalDate$default: when bit 0 is set, zone was omitted and the
     * system default is used; obj is never read.
     */
    public static /* synthetic */ org.threeten.bp.LocalDateTime toLocalDateTime$default(Date toLocalDateTime, org.threeten.bp.ZoneId zone, int mask, Object obj) {
        if ((mask & 1) != 0) {
            zone = org.threeten.bp.ZoneId.systemDefault();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(zone, "ZoneId.systemDefault()");
        }
        return DateExtensionsKt.toLocalDateTime(toLocalDateTime, zone);
    }
}
