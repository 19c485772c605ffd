package org.bralaren.android.phr.util;

import java.util.Date;

public final class DateExtensionsKt {
    public static final Date plusMinutes(Date date, long minutes) {
        kotlin.a0.c.k.c(date, "$this$plusMinutes");
        // One minute is 60000 ms, so 90 minutes adds 5,400,000 ms. Negative minutes move the date
        // back, and the original Date is not changed.
        return new Date(date.getTime() + (minutes * 60000));
    }

    public static final t1.g.a.f toLocalDate(Date date, t1.g.a.p zone) {
        kotlin.a0.c.k.c(date, "$this$toLocalDate");
        kotlin.a0.c.k.c(zone, "zone");
        // The same instant can fall on different days in different zones, so the result depends on
        // the zone passed in.
        t1.g.a.f v = t1.g.a.e.v(date.getTime()).n(zone).v();
        kotlin.a0.c.k.b(v, "Instant.ofEpochMilli(thi…tZone(zone).toLocalDate()");
        return v;
    }

    /**
     * Bit 0 of mask is set when the caller omitted zone; only in that case is zone replaced by
     * t1.g.a.p.s(). The other arguments are passed on unchanged.
     */
    public static /* synthetic */ t1.g.a.f toLocalDate$default(Date toLocalDate, t1.g.a.p zone, int mask, Object obj) {
        if ((mask & 1) != 0) {
            zone = t1.g.a.p.s();
            kotlin.a0.c.k.b(zone, "ZoneId.systemDefault()");
        }
        return DateExtensionsKt.toLocalDate(toLocalDate, zone);
    }

    public static final t1.g.a.g toLocalDateTime(Date date, t1.g.a.p zone) {
        kotlin.a0.c.k.c(date, "$this$toLocalDateTime");
        kotlin.a0.c.k.c(zone, "zone");
        t1.g.a.g localDateTime = t1.g.a.e.v(date.getTime()).n(zone).w();
        kotlin.a0.c.k.b(localDateTime, "Instant.ofEpochMilli(thi…e(zone).toLocalDateTime()");
        return localDateTime;
    }

    /**
     * Same rule as toLocalDate$default: bit 0 of mask replaces an omitted zone.
     */
    public static /* synthetic */ t1.g.a.g toLocalDateTime$default(Date toLocalDateTime, t1.g.a.p zone, int mask, Object obj) {
        if ((mask & 1) != 0) {
            zone = t1.g.a.p.s();
            kotlin.a0.c.k.b(zone, "ZoneId.systemDefault()");
        }
        return DateExtensionsKt.toLocalDateTime(toLocalDateTime, zone);
    }
}
