/*
 * Holds summary data in two shapes that share a loading flag and an optional current user.
 * DataQuerySummary covers one day: how many records were accessed, per-type summaries, the
 * connection type, client app interface elements and whether records are missing.
 * DataSyncEventSummary covers one fetch from a data provider at a given time, with its per-type
 * summaries. Both are immutable value types whose equals, hashCode and toString cover every field,
 * so two instances built from equal inputs compare equal.
 */
package org.bralaren.android.phr.updates;

import java.util.Date;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.interapp.models.ClientApplicationInterfaceElements;
import org.bralaren.android.phr.data.interapp.models.ConnectionType;
import org.bralaren.android.phr.data.user.User;

public abstract class SyncSummary {

    /**
     * Nullable, so a summary can exist with no user set.
     */
    @Nullable
    public abstract User getCurrentUser();

    /**
     * Each subclass answers from its own stored flag.
     */
    public abstract boolean isLoading();

    /**
     * Private, so only the nested subclasses can extend this class, through the marker constructor
     * they call with null.
     */
    private SyncSummary() {
    }

    public SyncSummary(DefaultConstructorMarker $constructor_marker) {
        this();
    }

    public static final class DataQuerySummary extends SyncSummary {
        private final ClientApplicationInterfaceElements clientAppInterfaceElements;
        @Nullable
        private final User currentUser;
        @NotNull
        private final List<DataTypeWithSummaries> dataTypeWithSummaries;
        @Nullable
        private final ConnectionType connection;
        @NotNull
        private final org.threeten.bp.LocalDate day;
        private final boolean isLoading;
        private final boolean isMissingRecords;
        private final int numRecordsAccessed;

        /**
         * Only day and dataTypeWithSummaries are null-checked. currentUser, connection and
         * clientAppInterfaceElements may be null, and numRecordsAccessed is stored unchecked.
         */
        public DataQuerySummary(boolean isLoading, @Nullable User currentUser, @NotNull org.threeten.bp.LocalDate day, int numRecordsAccessed, @NotNull List<DataTypeWithSummaries> dataTypeWithSummaries, @Nullable ConnectionType connection, @Nullable ClientApplicationInterfaceElements clientAppInterfaceElements, boolean isMissingRecords) {
            super(null);
            Intrinsics.checkParameterIsNotNull(day, "day");
            Intrinsics.checkParameterIsNotNull(dataTypeWithSummaries, "dataTypeWithSummaries");
            this.isLoading = isLoading;
            this.currentUser = currentUser;
            this.day = day;
            this.numRecordsAccessed = numRecordsAccessed;
            this.dataTypeWithSummaries = dataTypeWithSummaries;
            this.connection = connection;
            this.clientAppInterfaceElements = clientAppInterfaceElements;
            this.isMissingRecords = isMissingRecords;
        }

        public boolean isLoading() {
            return this.isLoading;
        }

        @Nullable
        public User getCurrentUser() {
            return this.currentUser;
        }

        @NotNull
        public final org.threeten.bp.LocalDate getDay() {
            return this.day;
        }

        /**
         * Count supplied by the caller and not derived from dataTypeWithSummaries, so nothing
         * checks that the two agree.
         */
        public final int getNumRecordsAccessed() {
            return this.numRecordsAccessed;
        }

        @NotNull
        public final List<DataTypeWithSummaries> getDataTypeWithSummaries() {
            // Returns the stored list reference, not a copy.
            return this.dataTypeWithSummaries;
        }

        @Nullable
        public final ConnectionType getConnectionType() {
            // The getter name differs from the field: the field is connection, and equals,
            // hashCode and toString use that name.
            return this.connection;
        }

        @Nullable
        public final ClientApplicationInterfaceElements getClientAppInterfaceElements() {
            return this.clientAppInterfaceElements;
        }

        /**
         * Part of equality, so two summaries that are otherwise equal differ when this flag
         * differs.
         */
        public final boolean isMissingRecords() {
            return this.isMissingRecords;
        }

        public boolean equals(@Nullable Object other) {
            if (this != other) {
                if (other instanceof DataQuerySummary) {
                    DataQuerySummary that = (DataQuerySummary) other;
                    // Compares all eight fields; the two overridden accessors are read through
                    // getters that return the same fields.
                    if (isLoading() == that.isLoading() && Intrinsics.areEqual(getCurrentUser(), that.getCurrentUser()) && Intrinsics.areEqual(this.day, that.day) && this.numRecordsAccessed == that.numRecordsAccessed && Intrinsics.areEqual(this.dataTypeWithSummaries, that.dataTypeWithSummaries) && Intrinsics.areEqual(this.connection, that.connection) && Intrinsics.areEqual(this.clientAppInterfaceElements, that.clientAppInterfaceElements) && this.isMissingRecords == that.isMissingRecords) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        public int hashCode() {
            // The flag starts the hash as 1 for true or 0 for false.
            int result5 = isLoading() ? 1 : 0;
            if (result5 != 0) {
                result5 = 1;
            }
            User user = getCurrentUser();
            // Each later field is added and the running total multiplied by 31, with null
            // references adding 0. With isLoading true and no user, the total is (1*31+0)*31 = 961
            // before the day is added.
            int result6 = ((result5 * 31) + (user != null ? user.hashCode() : 0)) * 31;
            org.threeten.bp.LocalDate resultDay = this.day;
            // numRecordsAccessed is added as its raw int value, then the list hash, which depends
            // on the element hashes in their order.
            int result7 = ((((result6 + (resultDay != null ? resultDay.hashCode() : 0)) * 31 + this.numRecordsAccessed) * 31) + (this.dataTypeWithSummaries != null ? this.dataTypeWithSummaries.hashCode() : 0)) * 31;
            ConnectionType connectionType = this.connection;
            int result8 = (result7 + (connectionType != null ? connectionType.hashCode() : 0)) * 31;
            ClientApplicationInterfaceElements clientApplicationInterfaceElements = this.clientAppInterfaceElements;
            int result9 = (result8 + (clientApplicationInterfaceElements != null ? clientApplicationInterfaceElements.hashCode() : 0)) * 31;
            // isMissingRecords ends the hash as 1 or 0, with no further multiply.
            return result9 + (this.isMissingRecords ? 1 : 0);
        }

        @NotNull
        public String toString() {
            return "DataQuerySummary(isLoading=" + isLoading() + ", currentUser=" + getCurrentUser() + ", day=" + this.day + ", numRecordsAccessed=" + this.numRecordsAccessed + ", dataTypeWithSummaries=" + this.dataTypeWithSummaries + ", connection=" + this.connection + ", clientAppInterfaceElements=" + this.clientAppInterfaceElements + ", isMissingRecords=" + this.isMissingRecords + ")";
        }
    }

    public static final class DataSyncEventSummary extends SyncSummary {
        private final boolean isLoading;
        @Nullable
        private final User currentUser;
        @NotNull
        private final List<DataTypeWithSummaries> dataTypeWithSummaries;
        @NotNull
        private final Date fetchedTime;
        @Nullable
        private final DataProvider provider;

        /**
         * Only fetchedTime and dataTypeWithSummaries are null-checked; provider and currentUser
         * may be null.
         */
        public DataSyncEventSummary(boolean isLoading, @Nullable User currentUser, @Nullable DataProvider provider, @NotNull Date fetchedTime, @NotNull List<DataTypeWithSummaries> dataTypeWithSummaries) {
            super(null);
            Intrinsics.checkParameterIsNotNull(fetchedTime, "fetchedTime");
            Intrinsics.checkParameterIsNotNull(dataTypeWithSummaries, "dataTypeWithSummaries");
            this.isLoading = isLoading;
            this.currentUser = currentUser;
            this.provider = provider;
            this.fetchedTime = fetchedTime;
            this.dataTypeWithSummaries = dataTypeWithSummaries;
        }

        public boolean isLoading() {
            return this.isLoading;
        }

        @Nullable
        public User getCurrentUser() {
            return this.currentUser;
        }

        @Nullable
        public final DataProvider getProvider() {
            return this.provider;
        }

        @NotNull
        public final Date getFetchedTime() {
            return this.fetchedTime;
        }

        @NotNull
        public final List<DataTypeWithSummaries> getDataTypeWithSummaries() {
            return this.dataTypeWithSummaries;
        }

        public boolean equals(@Nullable Object other) {
            if (this != other) {
                if (other instanceof DataSyncEventSummary) {
                    DataSyncEventSummary that = (DataSyncEventSummary) other;
                    // Compares all five fields; fetchedTime uses Date.equals, so the two summaries
                    // need the same millisecond instant.
                    if (isLoading() == that.isLoading() && Intrinsics.areEqual(getCurrentUser(), that.getCurrentUser()) && Intrinsics.areEqual(this.provider, that.provider) && Intrinsics.areEqual(this.fetchedTime, that.fetchedTime) && Intrinsics.areEqual(this.dataTypeWithSummaries, that.dataTypeWithSummaries)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        /**
         * Same scheme as DataQuerySummary: the flag as 1 or 0, then user, provider, fetchedTime
         * and the list each folded in with *31 and nulls adding 0. The list hash ends the sum with
         * no further multiply.
         */
        public int hashCode() {
            int result3;
            int result4 = isLoading() ? 1 : 0;
            if (result4 != 0) {
                result4 = 1;
            }
            User user = getCurrentUser();
            int result5 = ((result4 * 31) + (user != null ? user.hashCode() : 0)) * 31;
            DataProvider dataProvider = this.provider;
            int result6 = (result5 + (dataProvider != null ? dataProvider.hashCode() : 0)) * 31;
            Date date = this.fetchedTime;
            int result7 = (result6 + (date != null ? date.hashCode() : 0)) * 31;
            List<DataTypeWithSummaries> list = this.dataTypeWithSummaries;
            if (list != null) {
                result3 = list.hashCode();
            } else {
                result3 = 0;
            }
            return result7 + result3;
        }

        @NotNull
        public String toString() {
            return "DataSyncEventSummary(isLoading=" + isLoading() + ", currentUser=" + getCurrentUser() + ", provider=" + this.provider + ", fetchedTime=" + this.fetchedTime + ", dataTypeWithSummaries=" + this.dataTypeWithSummaries + ")";
        }
    }
}
