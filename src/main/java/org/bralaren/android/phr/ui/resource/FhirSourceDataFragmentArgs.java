/*
 * Holds the three navigation arguments of the FHIR source data screen (record id, user id and an
 * unreadable flag) and rebuilds them from a Bundle. fromBundle checks each key in a fixed order
 * and throws on the first missing or null value, so a caller gets either a complete instance or an
 * exception. equals, hashCode and toString all use the three fields.
 */
package org.bralaren.android.phr.ui.resource;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.Objects;

public final class FhirSourceDataFragmentArgs implements NavArgs {
    private final String recordId;
    private final String userId;
    private final boolean isUnreadable;

    public FhirSourceDataFragmentArgs(String recordId, String userId, boolean isUnreadable) {
        this.recordId = recordId;
        this.userId = userId;
        this.isUnreadable = isUnreadable;
    }

    public static final FhirSourceDataFragmentArgs fromBundle(Bundle bundle) {
        // Sets the loader the Bundle uses when it unparcels values, so the app's own classes can
        // be resolved while reading.
        bundle.setClassLoader(FhirSourceDataFragmentArgs.class.getClassLoader());
        String recordId;
        if (bundle.containsKey("recordId")) {
            recordId = bundle.getString("recordId");
            if (recordId == null) {
                throw new IllegalArgumentException("Argument \"recordId\" is marked as non-null but was passed a null value.");
            }
        } else {
            throw new IllegalArgumentException("Required argument \"recordId\" is missing and does not have an android:defaultValue");
        }
        String userId;
        if (bundle.containsKey("userId")) {
            userId = bundle.getString("userId");
            if (userId == null) {
                throw new IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.");
            }
        } else {
            throw new IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue");
        }
        boolean isUnreadable;
        // The presence check is what makes the flag required: a bare getBoolean would quietly give
        // false for an absent key.
        if (bundle.containsKey("isUnreadable")) {
            isUnreadable = bundle.getBoolean("isUnreadable");
        } else {
            throw new IllegalArgumentException("Required argument \"isUnreadable\" is missing and does not have an android:defaultValue");
        }
        return new FhirSourceDataFragmentArgs(recordId, userId, isUnreadable);
    }

    public final String getRecordId() {
        return recordId;
    }

    public final boolean isUnreadable() {
        return isUnreadable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FhirSourceDataFragmentArgs)) {
            return false;
        }
        FhirSourceDataFragmentArgs other = (FhirSourceDataFragmentArgs) o;
        return Objects.equals(recordId, other.recordId)
                && Objects.equals(userId, other.userId)
                && isUnreadable == other.isUnreadable;
    }

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 31, a null string counts as 0 and the flag as 1 or
        // 0, so objects equal under equals hash alike; for example string hashes 5 and 2 with a
        // true flag give (5*31+2)*31+1 = 4868.
        int result = recordId != null ? recordId.hashCode() : 0;
        result = result * 31 + (userId != null ? userId.hashCode() : 0);
        result = result * 31 + (isUnreadable ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "UpdatesFHIRSourceDataFragmentArgs(recordId=" + recordId + ", userId=" + userId + ", isUnreadable=" + isUnreadable + ")";
    }
}
