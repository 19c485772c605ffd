/*
 * Holds the two string arguments of the updates app detail screen and builds them from a Bundle.
 * The static fromBundle hands off to Companion.fromBundle, which checks each key and value before
 * it calls the constructor. The constructor rejects null for both strings. Equality, hashCode and
 * toString all use the two strings.
 */
package org.bralaren.android.phr.ui.appdetail;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Arguments for the updates tab's app detail screen: two strings, read from a Bundle under the keys
 * "userId" and "selectedApplicationId".
 */
public final class UpdatesAppDetailArgs implements NavArgs {
    private final String userId;
    private final String selectedApplicationId;
    /**
     * The one shared Companion instance, made through the constructor that takes a marker
     * argument.
     */
    public static final UpdatesAppDetailArgs.Companion Companion = new UpdatesAppDetailArgs.Companion((DefaultConstructorMarker)null);

    public final String getUserId() {
        return this.userId;
    }

    public final String getSelectedApplicationId() {
        return this.selectedApplicationId;
    }

    public UpdatesAppDetailArgs(String userId, String selectedApplicationId) {
        super();
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(selectedApplicationId, "selectedApplicationId");
        this.userId = userId;
        this.selectedApplicationId = selectedApplicationId;
    }

    /**
     * Lets Java callers write UpdatesAppDetailArgs.fromBundle without going through Companion.
     */
    public static final UpdatesAppDetailArgs fromBundle(Bundle bundle) {
        return Companion.fromBundle(bundle);
    }

    @Override
    public boolean equals(Object other) {
        // Identity returns true at once. Otherwise the other object must be an
        // UpdatesAppDetailArgs with both strings equal.
        if (this != other) {
            if (other instanceof UpdatesAppDetailArgs) {
                UpdatesAppDetailArgs args = (UpdatesAppDetailArgs)other;
                if (Intrinsics.areEqual(this.userId, args.userId) && Intrinsics.areEqual(this.selectedApplicationId, args.selectedApplicationId)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // The result is 31 times the userId hash plus the selectedApplicationId hash. For example,
        // hashes 2 and 5 give 2 * 31 + 5 = 67.
        int result = (this.userId != null ? this.userId.hashCode() : 0) * 31;
        return result + (this.selectedApplicationId != null ? this.selectedApplicationId.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "UpdatesAppDetailArgs(userId=" + this.userId + ", selectedApplicationId=" + this.selectedApplicationId + ")";
    }

    public static final class Companion {
        public final UpdatesAppDetailArgs fromBundle(Bundle bundle) {
            Intrinsics.checkNotNullParameter(bundle, "bundle");
            // Sets the class loader on the Bundle before any value is read from it.
            bundle.setClassLoader(UpdatesAppDetailArgs.class.getClassLoader());
            // The checks run in a fixed order: userId present, userId non-null, then the same two
            // checks for selectedApplicationId. The first failure is the only one reported.
            if (!bundle.containsKey("userId")) {
                throw new IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue");
            } else {
                String userId = bundle.getString("userId");
                if (userId == null) {
                    throw new IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.");
                } else if (!bundle.containsKey("selectedApplicationId")) {
                    throw new IllegalArgumentException("Required argument \"selectedApplicationId\" is missing and does not have an android:defaultValue");
                } else {
                    String selectedApplicationId = bundle.getString("selectedApplicationId");
                    if (selectedApplicationId == null) {
                        throw new IllegalArgumentException("Argument \"selectedApplicationId\" is marked as non-null but was passed a null value.");
                    } else {
                        return new UpdatesAppDetailArgs(userId, selectedApplicationId);
                    }
                }
            }
        }

        private Companion() {
        }

        /**
         * Public entry to the private constructor. The marker passed in is ignored.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
