package org.bralaren.android.phr.util;

import java.util.Date;

import t1.g.a.f;
import t1.g.a.p;

public final class DateConversionsKt {
    /**
     * When bit 1 of the mask is set, zoneId was omitted and p.s() is used.
     */
    public static Date toDate$default(f dateTime, p zoneId, int i, Object obj) {
        if ((i & 1) != 0) {
            zoneId = p.s();
        }
        return toDate(dateTime, zoneId);
    }

    public static final Date toDate(f dateTime, p zoneId) {
        return new Date(dateTime.z(zoneId).u().E());
    }
}
