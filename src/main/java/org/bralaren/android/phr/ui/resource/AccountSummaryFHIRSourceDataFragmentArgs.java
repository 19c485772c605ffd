/*
 * Holds three navigation arguments as an immutable value: a record id, a user id and an unreadable
 * flag. fromBundle reads them from a Bundle in the order recordId, userId, isUnreadable and throws
 * IllegalArgumentException at the first missing key or null string. Because of that order, a
 * Bundle with several problems reports only the earliest one. equals, hashCode and toString cover
 * all three fields.
 */
package org.bralaren.android.phr.ui.resource;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.Intrinsics;

public final class AccountSummaryFHIRSourceDataFragmentArgs implements NavArgs {
    /**
     * The static fromBundle delegates to this single Companion instance.
     */
    public static final AccountSummaryFHIRSourceDataFragmentArgs.Companion companion = new AccountSummaryFHIRSourceDataFragmentArgs.Companion();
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
    public static final AccountSummaryFHIRSourceDataFragmentArgs fromBundle(Bundle bundle) {
        return companion.fromBundle(bundle);
    }

    /**
     * Both ids must be non-null; the checks throw before any field is assigned.
     */
    public AccountSummaryFHIRSourceDataFragmentArgs(String recordId, String userId, boolean isUnreadable) {
        Intrinsics.checkNotNullParameter(recordId, "recordId");
        Intrinsics.checkNotNullParameter(userId, "userId");
        this.recordId = recordId;
        this.userId = userId;
        this.isUnreadable = isUnreadable;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof AccountSummaryFHIRSourceDataFragmentArgs) {
                AccountSummaryFHIRSourceDataFragmentArgs other = (AccountSummaryFHIRSourceDataFragmentArgs) o;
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
        // With a recordId hash of 97, a userId hash of 98 and isUnreadable false, the result is
        // (97*31 + 98)*31 = 96255; true would give 96256.
        return result + (this.isUnreadable ? 1 : 0);
    }

    @Override
    public String toString() {
        return "AccountSummaryFHIRSourceDataFragmentArgs(recordId=" + this.recordId + ", userId=" + this.userId + ", isUnreadable=" + this.isUnreadable + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public final AccountSummaryFHIRSourceDataFragmentArgs fromBundle(Bundle bundle) {
            Intrinsics.checkNotNullParameter(bundle, "bundle");
            // The class loader is set before any read, so values unparcelled from the Bundle
            // resolve against this app's classes.
            bundle.setClassLoader(AccountSummaryFHIRSourceDataFragmentArgs.class.getClassLoader());
            // Presence is checked before the value, so a missing key and a key mapped to null give
            // different messages; both are rejected.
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
            // getBoolean returns false for an absent key, so this presence check is what keeps a
            // missing flag from silently reading as false.
            if (!bundle.containsKey("isUnreadable")) {
                throw new IllegalArgumentException("Required argument \"isUnreadable\" is missing and does not have an android:defaultValue");
            }
            boolean isUnreadable = bundle.getBoolean("isUnreadable");
            return new AccountSummaryFHIRSourceDataFragmentArgs(recordId, userId, isUnreadable);
        }
    }
}
