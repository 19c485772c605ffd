/*
 * Holds three navigation arguments as an immutable value: a record id, a user id and a
 * ResourceDetailType. fromBundle validates them in a fixed order (recordId, userId,
 * resourceDetailType) and throws at the first missing key or null value, so only the earliest
 * problem is reported. The type value is read as an untyped object and cast; before that, a
 * class-level check confirms the type can travel in a Bundle as a Parcelable or Serializable.
 * equals, hashCode and toString cover all three fields.
 */
package org.bralaren.android.phr.ui.resource;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class AccountSummaryResourceDetailFragmentArgs implements NavArgs {
    /**
     * The static fromBundle delegates to this single Companion instance.
     */
    public static final AccountSummaryResourceDetailFragmentArgs.Companion companion = new AccountSummaryResourceDetailFragmentArgs.Companion();
    private final String recordId;
    private final String userId;
    private final ResourceDetailType resourceDetailType;

    public final String getRecordId() {
        return this.recordId;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final ResourceDetailType getResourceDetailType() {
        return this.resourceDetailType;
    }

    /**
     * Static entry point with the same checks and exceptions as Companion.fromBundle.
     */
    public static final AccountSummaryResourceDetailFragmentArgs fromBundle(Bundle bundle) {
        return companion.fromBundle(bundle);
    }

    /**
     * All three values must be non-null; the checks throw before any field is assigned.
     */
    public AccountSummaryResourceDetailFragmentArgs(String recordId, String userId, ResourceDetailType resourceDetailType) {
        Intrinsics.checkNotNullParameter(recordId, "recordId");
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(resourceDetailType, "resourceDetailType");
        this.recordId = recordId;
        this.userId = userId;
        this.resourceDetailType = resourceDetailType;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof AccountSummaryResourceDetailFragmentArgs) {
                AccountSummaryResourceDetailFragmentArgs other = (AccountSummaryResourceDetailFragmentArgs) o;
                if (Intrinsics.areEqual(this.recordId, other.recordId) && Intrinsics.areEqual(this.userId, other.userId) && Intrinsics.areEqual(this.resourceDetailType, other.resourceDetailType)) {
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
        ResourceDetailType type = this.resourceDetailType;
        // Follows the same 31-multiplier scheme as the two strings and adds the type's own
        // hashCode last; the null branch adds 0, although the constructor rejects null.
        return result + (type != null ? type.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "AccountSummaryResourceDetailFragmentArgs(recordId=" + this.recordId + ", userId=" + this.userId + ", resourceDetailType=" + this.resourceDetailType
                + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public final AccountSummaryResourceDetailFragmentArgs fromBundle(Bundle bundle) {
            Intrinsics.checkNotNullParameter(bundle, "bundle");
            // Set before reading, so the ResourceDetailType object stored in the Bundle can be
            // unparcelled with this app's class loader.
            bundle.setClassLoader(AccountSummaryResourceDetailFragmentArgs.class.getClassLoader());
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
            if (!bundle.containsKey("resourceDetailType")) {
                throw new IllegalArgumentException("Required argument \"resourceDetailType\" is missing and does not have an android:defaultValue");
            }
            // This check depends only on the class, so it passes or fails the same way on every
            // call. Any Java enum passes because enums are Serializable.
            if (!Parcelable.class.isAssignableFrom(ResourceDetailType.class)
                    && !Serializable.class.isAssignableFrom(ResourceDetailType.class)) {
                throw new UnsupportedOperationException(ResourceDetailType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
            // Bundle.get returns an untyped value. If the key holds something other than a
            // ResourceDetailType, this cast throws ClassCastException.
            ResourceDetailType resourceDetailType = (ResourceDetailType) bundle.get("resourceDetailType");
            // A key that is present but mapped to null is rejected separately from a key that is
            // absent.
            if (resourceDetailType == null) {
                throw new IllegalArgumentException("Argument \"resourceDetailType\" is marked as non-null but was passed a null value.");
            }
            return new AccountSummaryResourceDetailFragmentArgs(recordId, userId, resourceDetailType);
        }
    }
}
