/*
 * Holds three navigation arguments as an immutable value: a record id, a user id and an unreadable
 * flag. fromBundle checks them in the order recordId, userId, isUnreadable and throws
 * IllegalArgumentException at the first missing key or null string. equals, hashCode and toString
 * take in all three fields, so two instances built from equal Bundles compare equal.
 */
package org.bralaren.android.phr.ui.resource;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.Intrinsics;

public final class BrowseRecordFHIRSourceDataFragmentArgs implements NavArgs {
    /**
     * The static fromBundle delegates to this single Companion instance.
     */
    public static final BrowseRecordFHIRSourceDataFragmentArgs.Companion companion = new BrowseRecordFHIRSourceDataFragmentArgs.Companion();
    private final String recordId;
    private final String userId;
    private final boolean isUnreadable;

    public final String getRecordId() {
        return this.recordId;
    }

    public final boolean isUnreadable() {
        return this.isUnreadable;
    }

    /**
     * Static entry point with the same checks and exceptions as Companion.fromBundle.
     */
    public static final BrowseRecordFHIRSourceDataFragmentArgs fromBundle(Bundle bundle) {
        return companion.fromBundle(bundle);
    }

    /**
     * Both ids must be non-null; the checks throw before any field is assigned.
     */
    public BrowseRecordFHIRSourceDataFragmentArgs(String recordId, String userId, boolean isUnreadable) {
        Intrinsics.checkNotNullParameter(recordId, "recordId");
        Intrinsics.checkNotNullParameter(userId, "userId");
        this.recordId = recordId;
        this.userId = userId;
        this.isUnreadable = isUnreadable;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof BrowseRecordFHIRSourceDataFragmentArgs) {
                BrowseRecordFHIRSourceDataFragmentArgs other = (BrowseRecordFHIRSourceDataFragmentArgs) o;
                if (Intrinsics.areEqual(this.recordId, other.recordId) && Intrinsics.areEqual(this.userId, other.userId) && this.isUnreadable == other.isUnreadable) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String recordId = this.recordId;
        int result = (recordId != null ? recordId.hashCode() : 0) * 31;
        String userId = this.userId;
        result = (result + (userId != null ? userId.hashCode() : 0)) * 31;
        // With a recordId hash of 97, a userId hash of 98 and isUnreadable true: (97*31 + 98)*31 =
        // 96255, plus 1 gives 96256.
        return result + (this.isUnreadable ? 1 : 0);
    }

    @Override
    public String toString() {
        return "BrowseRecordFHIRSourceDataFragmentArgs(recordId=" + this.recordId + ", userId=" + this.userId + ", isUnreadable=" + this.isUnreadable + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public final BrowseRecordFHIRSourceDataFragmentArgs fromBundle(Bundle bundle) {
            Intrinsics.checkNotNullParameter(bundle, "bundle");
            // Setting the class loader first lets values unparcelled from the Bundle resolve
            // against this app's classes.
            bundle.setClassLoader(BrowseRecordFHIRSourceDataFragmentArgs.class.getClassLoader());
            // Checking for the key before reading it separates an absent key from one mapped to
            // null; each gets its own message, and both throw.
            if (!bundle.containsKey("recordId")) {
                throw new IllegalArgumentException("Required argument \"recordId\" is missing and does not have an android:defaultValue");
            }
            String recordId = bundle.getString("recordId");
            if (recordId == null) {
                throw new IllegalArgumentException("Argument \"recordId\" is marked as non-null but was passed a null value.");
            }
            if (!bundle.containsKey("userId")) {
                throw new IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue");
            }
            String userId = bundle.getString("userId");
            if (userId == null) {
                throw new IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.");
            }
            // An absent key would read as false from getBoolean, so only this explicit check stops
            // a missing flag from passing as false.
            if (!bundle.containsKey("isUnreadable")) {
                throw new IllegalArgumentException("Required argument \"isUnreadable\" is missing and does not have an android:defaultValue");
            }
            boolean isUnreadable = bundle.getBoolean("isUnreadable");
            return new BrowseRecordFHIRSourceDataFragmentArgs(recordId, userId, isUnreadable);
        }
    }
}
