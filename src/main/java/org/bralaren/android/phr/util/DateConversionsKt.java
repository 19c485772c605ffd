package org.bralaren.android.phr.util;

import java.util.Date;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

public final class DateConversionsKt {
    /**
     * When bit 1 of the mask is set, zoneId was omitted and ZoneId.systemDefault() is used.
     */
    public static Date toDate$default(LocalDate dateTime, ZoneId zoneId, int i, Object obj) {
        if ((i & 1) != 0) {
            zoneId = ZoneId.systemDefault();
        }
        return toDate(dateTime, zoneId);
    }

    public static final Date toDate(LocalDate dateTime, ZoneId zoneId) {
        return new Date(dateTime.atStartOfDay(zoneId).toInstant().toEpochMilli());
    }
}
