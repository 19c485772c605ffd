/*
 * Builds the navigation action from the resource detail screen to the FHIR source data screen. The
 * companion's factory null-checks recordId and userId and returns a private value object that
 * Navigation reads as NavDirections. Its action id picks the destination, and getArguments packs
 * recordId, userId and isUnreadable into a new Bundle. Equality and hashing cover all three
 * values.
 */
package org.bralaren.android.phr.ui.resource;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.R;

public final class ResourceDetailDirections {
    /**
     * Shared instance through which callers reach the factory; the Companion constructor is
     * private, and this is the only instance created here.
     */
    public static final ResourceDetailDirections.Companion companion = new ResourceDetailDirections.Companion();

    public static final class Companion {
        private Companion() {
        }

        public final NavDirections actionResourceDetailDestToRecordsFhirSourceDataDest(String recordId, String userId, boolean isUnreadable) {
            Intrinsics.checkNotNullParameter(recordId, "recordId");
            Intrinsics.checkNotNullParameter(userId, "userId");
            return new ResourceDetailDirections.ActionResourceDetailDestToRecordsFhirSourceDataDest(recordId, userId, isUnreadable);
        }
    }

    /**
     * Private, so callers only ever hold it as the NavDirections returned by the factory.
     */
    private static final class ActionResourceDetailDestToRecordsFhirSourceDataDest implements NavDirections {
        private final String recordId;
        private final String userId;
        private final boolean isUnreadable;

        @Override
        public int getActionId() {
            return R.id.action_resource_detail_dest_to_records_fhir_source_data_dest;
        }

        @Override
        public Bundle getArguments() {
            // Each call builds a new Bundle. The keys recordId, userId and isUnreadable must match
            // the names the destination reads.
            Bundle bundle = new Bundle();
            bundle.putString("recordId", this.recordId);
            bundle.putString("userId", this.userId);
            bundle.putBoolean("isUnreadable", this.isUnreadable);
            return bundle;
        }

        @Override
        public String toString() {
            return "ActionResourceDetailDestToRecordsFhirSourceDataDest(recordId=" + this.recordId + ", userId=" + this.userId + ", isUnreadable=" + this.isUnreadable + ")";
        }

        @Override
        public int hashCode() {
            String recordId = this.recordId;
            // With a recordId hash of 97, a userId hash of 98 and isUnreadable false: 97*31 =
            // 3007, then (98 + 3007)*31 = 96255, plus 0.
            int recordHash = (recordId != null ? recordId.hashCode() : 0) * 31;
            String userId = this.userId;
            int userHash = ((userId != null ? userId.hashCode() : 0) + recordHash) * 31;
            return userHash + (this.isUnreadable ? 1 : 0);
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof ResourceDetailDirections.ActionResourceDetailDestToRecordsFhirSourceDataDest) {
                    ResourceDetailDirections.ActionResourceDetailDestToRecordsFhirSourceDataDest other = (ResourceDetailDirections.ActionResourceDetailDestToRecordsFhirSourceDataDest) o;
                    // Equal when both ids match by value and the flag matches, which is consistent
                    // with hashCode.
                    if (Intrinsics.areEqual(this.recordId, other.recordId) && Intrinsics.areEqual(this.userId, other.userId) && this.isUnreadable == other.isUnreadable) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public ActionResourceDetailDestToRecordsFhirSourceDataDest(String recordId, String userId, boolean isUnreadable) {
            Intrinsics.checkNotNullParameter(recordId, "recordId");
            Intrinsics.checkNotNullParameter(userId, "userId");
            this.recordId = recordId;
            this.userId = userId;
            this.isUnreadable = isUnreadable;
        }
    }
}
