/*
 * Pairs a date and an app id with a record count. The constructor rejects a null date or app id,
 * but takes numRecords as given, so zero or negative counts are accepted. equals and hashCode both
 * use all three fields, so equal events hash alike.
 */
package org.bralaren.android.phr.appauthorization;

import kotlin.jvm.internal.Intrinsics;

import org.threeten.bp.LocalDate;

public final class DataAccessEvent {

    public DataAccessEvent(LocalDate date, String appId, int numRecords) {
        Intrinsics.checkNotNullParameter(date, "date");
        Intrinsics.checkNotNullParameter(appId, "appId");

        this.date = date;
        this.appId = appId;
        this.numRecords = numRecords;
    }

    public final LocalDate getDate() {
        return this.date;
    }

    public final int getNumRecords() {
        return this.numRecords;
    }

    /**
     * numRecords is compared with == as an int; the date and app id go through
     * Intrinsics.areEqual.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof DataAccessEvent) {
                DataAccessEvent that = (DataAccessEvent) other;
                if (Intrinsics.areEqual(this.date, that.date)
                        && Intrinsics.areEqual(this.appId, that.appId)
                        && this.numRecords == that.numRecords) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        LocalDate dateValue = this.date;
        int appIdHash = 0;
        int result = (dateValue != null ? dateValue.hashCode() : 0) * 31;
        String appIdValue = this.appId;
        if (appIdValue != null) {
            appIdHash = appIdValue.hashCode();
        }

        // With date hash d and app id hash a the result is (d*31 + a)*31 + numRecords, so two
        // events that differ only by one record differ by one in hash.
        return (result + appIdHash) * 31 + this.numRecords;
    }

    @Override
    public String toString() {
        return "DataAccessEvent(date=" + this.date + ", appId=" + this.appId + ", numRecords=" + this.numRecords + ")";
    }

    private final LocalDate date;
    private final String appId;
    private final int numRecords;
}
