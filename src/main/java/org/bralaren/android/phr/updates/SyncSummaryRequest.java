/*
 * Describes which summary to build, as one of two request kinds: a day together with an app id, or
 * a single data sync event named by a DataSyncEventIdentifier. The private constructor closes the
 * hierarchy to the nested classes, which call the public marker constructor with null. Both kinds
 * are immutable values whose equals and hashCode cover all their fields, so equal requests hash
 * alike and can serve as map keys.
 */
package org.bralaren.android.phr.updates;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier;

public abstract class SyncSummaryRequest {
    private SyncSummaryRequest() {
    }

    public SyncSummaryRequest(DefaultConstructorMarker $constructor_marker) {
        this();
    }

    public static final class DataQueryDaySummaryRequest extends SyncSummaryRequest {
        @NotNull
        private final String appId;
        @NotNull
        private final org.threeten.bp.LocalDate day;

        /**
         * Both the day and the app id are required and are checked before they are stored.
         */
        public DataQueryDaySummaryRequest(@NotNull org.threeten.bp.LocalDate day, @NotNull String appId) {
            super(null);
            Intrinsics.checkParameterIsNotNull(day, "day");
            Intrinsics.checkParameterIsNotNull(appId, "appId");
            this.day = day;
            this.appId = appId;
        }

        @NotNull
        public final org.threeten.bp.LocalDate getDay() {
            return this.day;
        }

        @NotNull
        public final String getAppId() {
            return this.appId;
        }

        public boolean equals(@Nullable Object other) {
            if (this != other) {
                if (other instanceof DataQueryDaySummaryRequest) {
                    // Equal only when day and appId both match; the same day for a different app
                    // is a different request.
                    DataQueryDaySummaryRequest that = (DataQueryDaySummaryRequest) other;
                    if (Intrinsics.areEqual(this.day, that.day) && Intrinsics.areEqual(this.appId, that.appId)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        /**
         * Computes hash(day)*31 + hash(appId); with hashes 5 and 2 that gives 157.
         */
        public int hashCode() {
            int result;
            org.threeten.bp.LocalDate requestDay = this.day;
            int result2 = 0;
            if (requestDay != null) {
                result = requestDay.hashCode();
            } else {
                result = 0;
            }
            int result3 = result * 31;
            String requestAppId = this.appId;
            if (requestAppId != null) {
                result2 = requestAppId.hashCode();
            }
            return result3 + result2;
        }

        @NotNull
        public String toString() {
            // The text form is labelled DataQueryDaySummary, without the Request suffix of the
            // class name.
            return "DataQueryDaySummary(day=" + this.day + ", appId=" + this.appId + ")";
        }
    }

    public static final class DataSyncEventRequest extends SyncSummaryRequest {
        @NotNull
        private final DataSyncEventIdentifier dataSyncEventIdentifier;

        /**
         * Requests the summary for one data sync event; the identifier is required.
         */
        public DataSyncEventRequest(@NotNull DataSyncEventIdentifier dataSyncEventIdentifier) {
            super(null);
            Intrinsics.checkParameterIsNotNull(dataSyncEventIdentifier, "dataSyncEventIdentifier");
            this.dataSyncEventIdentifier = dataSyncEventIdentifier;
        }

        @NotNull
        public final DataSyncEventIdentifier getDataSyncEventIdentifier() {
            return this.dataSyncEventIdentifier;
        }

        public boolean equals(@Nullable Object other) {
            if (this != other) {
                if ((other instanceof DataSyncEventRequest) && Intrinsics.areEqual(this.dataSyncEventIdentifier, ((DataSyncEventRequest) other).dataSyncEventIdentifier)) {
                    return true;
                }
                return false;
            }
            return true;
        }

        /**
         * Uses the identifier's hash alone, which matches equals, since equals compares only that
         * identifier.
         */
        public int hashCode() {
            DataSyncEventIdentifier identifier = this.dataSyncEventIdentifier;
            if (identifier != null) {
                return identifier.hashCode();
            }
            return 0;
        }

        @NotNull
        public String toString() {
            // The text form is labelled DataSyncEvent, without the Request suffix of the class
            // name.
            return "DataSyncEvent(dataSyncEventIdentifier=" + this.dataSyncEventIdentifier + ")";
        }
    }
}
