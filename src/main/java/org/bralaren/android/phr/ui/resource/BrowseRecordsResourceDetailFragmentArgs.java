/*
 * Holds three navigation arguments as an immutable value: a record id, a user id and a
 * ResourceDetailType. fromBundle validates them in a fixed order (recordId, then userId, then
 * resourceDetailType) and stops at the first missing key or null value with
 * IllegalArgumentException. The type is fetched as an untyped object and cast, after a class-level
 * check that it implements Parcelable or Serializable. equals, hashCode and toString cover every
 * field.
 */
package org.bralaren.android.phr.ui.resource;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class BrowseRecordsResourceDetailFragmentArgs implements NavArgs {
    /**
     * The static fromBundle delegates to this single Companion instance.
     */
    public static final BrowseRecordsResourceDetailFragmentArgs.Companion companion = new BrowseRecordsResourceDetailFragmentArgs.Companion();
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
    public static final BrowseRecordsResourceDetailFragmentArgs fromBundle(Bundle bundle) {
        return companion.fromBundle(bundle);
    }

    /**
     * None of the three values may be null; the checks throw before any field is assigned.
     */
    public BrowseRecordsResourceDetailFragmentArgs(String recordId, String userId, ResourceDetailType resourceDetailType) {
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
            if (o instanceof BrowseRecordsResourceDetailFragmentArgs) {
                BrowseRecordsResourceDetailFragmentArgs other = (BrowseRecordsResourceDetailFragmentArgs) o;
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
        // Extends the strings' 31-multiplier hash with the type's own hashCode; the null branch
        // yields 0, although the constructor never allows null.
        return result + (type != null ? type.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "BrowseRecordsResourceDetailFragmentArgs(recordId=" + this.recordId + ", userId=" + this.userId + ", resourceDetailType=" + this.resourceDetailType
                + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public final BrowseRecordsResourceDetailFragmentArgs fromBundle(Bundle bundle) {
            Intrinsics.checkNotNullParameter(bundle, "bundle");
            // The class loader is set first, so the ResourceDetailType object stored in the Bundle
            // is unparcelled with this app's classes.
            bundle.setClassLoader(BrowseRecordsResourceDetailFragmentArgs.class.getClassLoader());
            // Each string is checked for presence before its value, giving distinct messages for
            // an absent key and a null value.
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
            // This test depends only on the class, so its outcome is the same on every call. A
            // Java enum passes because every enum is Serializable.
            if (!Parcelable.class.isAssignableFrom(ResourceDetailType.class)
                    && !Serializable.class.isAssignableFrom(ResourceDetailType.class)) {
                throw new UnsupportedOperationException(ResourceDetailType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
            // Bundle.get gives back an untyped value. A stored value of any other type makes this
            // cast throw ClassCastException.
            ResourceDetailType resourceDetailType = (ResourceDetailType) bundle.get("resourceDetailType");
            // A present key mapped to null is rejected here, separately from the absence check
            // above.
            if (resourceDetailType == null) {
                throw new IllegalArgumentException("Argument \"resourceDetailType\" is marked as non-null but was passed a null value.");
            }
            return new BrowseRecordsResourceDetailFragmentArgs(recordId, userId, resourceDetailType);
        }
    }
}
