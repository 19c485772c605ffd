/*
 * Builds the navigation action from the resource detail screen to the FHIR source data screen.
 * actionToFhirSourceData wraps three values in a private NavDirections. Its action id picks the
 * route, and getArguments packs the values into a Bundle under the keys that
 * FhirSourceDataFragmentArgs.fromBundle reads, so the key strings on both sides must stay in step.
 */
package org.bralaren.android.phr.ui.resource;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.Objects;

import org.bralaren.android.phr.R;

public final class ResourceDetailDirections2 {

    /**
     * Nulls are not checked here; a null id is stored as a present key with a null value and only
     * fails when the receiving fromBundle rejects it.
     */
    public static final NavDirections actionToFhirSourceData(String recordId, String userId, boolean isUnreadable) {
        return new ActionToRecordsFhirSourceData(recordId, userId, isUnreadable);
    }

    private static final class ActionToRecordsFhirSourceData implements NavDirections {
        private final String recordId;
        private final String userId;
        private final boolean isUnreadable;

        public ActionToRecordsFhirSourceData(String recordId, String userId, boolean isUnreadable) {
            this.recordId = recordId;
            this.userId = userId;
            this.isUnreadable = isUnreadable;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ActionToRecordsFhirSourceData)) {
                return false;
            }
            ActionToRecordsFhirSourceData other = (ActionToRecordsFhirSourceData) o;
            return Objects.equals(recordId, other.recordId)
                    && Objects.equals(userId, other.userId)
                    && isUnreadable == other.isUnreadable;
        }

        @Override
        public int getActionId() {
            return R.id.action_resource_detail_dest_to_records_fhir_source_data_dest;
        }

        @Override
        public Bundle getArguments() {
            // A new Bundle is built on each call, so changing one result leaves the action and
            // later results untouched.
            Bundle result = new Bundle();
            result.putString("recordId", this.recordId);
            result.putString("userId", this.userId);
            result.putBoolean("isUnreadable", this.isUnreadable);
            return result;
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals, in the same order as the argument class, so equal
            // actions give equal hashes.
            int result = recordId != null ? recordId.hashCode() : 0;
            result = result * 31 + (userId != null ? userId.hashCode() : 0);
            result = result * 31 + (isUnreadable ? 1 : 0);
            return result;
        }

        @Override
        public String toString() {
            return "ActionResourceDetailDestToRecordsFhirSourceDataDest(recordId=" + recordId + ", userId=" + userId
                    + ", isUnreadable=" + isUnreadable + ")";
        }
    }
}
