/*
 * Carries the arguments of the resource detail screen: a record id, a user id and a
 * ResourceDetailType. fromBundle reads and checks them in the order recordId, userId,
 * resourceDetailType and throws on the first that is absent or null. So a caller either gets all
 * three values set or no instance at all. Getters expose each value, and equals, hashCode and
 * toString use all three.
 */
package org.bralaren.android.phr.ui.resource;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.Objects;

public final class ResourceDetailFragmentArgs implements NavArgs {
    private final String recordId;
    private final String userId;
    private final ResourceDetailType resourceDetailType;

    public ResourceDetailFragmentArgs(String recordId, String userId, ResourceDetailType resourceDetailType) {
        this.recordId = recordId;
        this.userId = userId;
        this.resourceDetailType = resourceDetailType;
    }

    public static final ResourceDetailFragmentArgs fromBundle(Bundle bundle) {
        // Lets the Bundle resolve app classes, which the ResourceDetailType value may need when it
        // is unparcelled.
        bundle.setClassLoader(ResourceDetailFragmentArgs.class.getClassLoader());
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
        ResourceDetailType resourceDetailType;
        if (bundle.containsKey("resourceDetailType")) {
            // The value can be read back from a Bundle only if its type is Parcelable or
            // Serializable; any Java enum passes because every enum implements Serializable.
            if (Parcelable.class.isAssignableFrom(ResourceDetailType.class) || Serializable.class.isAssignableFrom(ResourceDetailType.class)) {
                // bundle.get returns an untyped Object, so a value of another type stored under
                // this key fails here with a ClassCastException.
                resourceDetailType = (ResourceDetailType) bundle.get("resourceDetailType");
                // A key that is present but holds null is rejected just like a missing key, only
                // with a different message.
                if (resourceDetailType == null) {
                    throw new IllegalArgumentException("Argument \"resourceDetailType\" is marked as non-null but was passed a null value.");
                }
            } else {
                // This fault lies in the type rather than in the passed data, hence a different
                // exception from the argument checks.
                throw new UnsupportedOperationException(ResourceDetailType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        } else {
            throw new IllegalArgumentException("Required argument \"resourceDetailType\" is missing and does not have an android:defaultValue");
        }
        return new ResourceDetailFragmentArgs(recordId, userId, resourceDetailType);
    }

    public final String getRecordId() {
        return recordId;
    }

    public final String getUserId() {
        return userId;
    }

    public final ResourceDetailType getResourceDetailType() {
        return resourceDetailType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ResourceDetailFragmentArgs)) {
            return false;
        }
        ResourceDetailFragmentArgs other = (ResourceDetailFragmentArgs) o;
        // Objects.equals keeps the comparison null-safe for instances built through the
        // constructor, which accepts nulls that fromBundle would refuse.
        return Objects.equals(recordId, other.recordId)
                && Objects.equals(userId, other.userId)
                && Objects.equals(resourceDetailType, other.resourceDetailType);
    }

    @Override
    public int hashCode() {
        // Null fields hash as 0; for example hashes 1, 2 and 3 give (1*31+2)*31+3 = 1026.
        int result = recordId != null ? recordId.hashCode() : 0;
        result = result * 31 + (userId != null ? userId.hashCode() : 0);
        result = result * 31 + (resourceDetailType != null ? resourceDetailType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "UpdatesResourceDetailFragmentArgs(recordId=" + recordId + ", userId=" + userId + ", resourceDetailType=" + resourceDetailType + ")";
    }
}
