/*
 * Holds the userId and appId arguments for the app data access activity screen. Callers get an
 * instance from the static fromBundle, which delegates to the Companion; it reads both strings
 * from the Bundle and throws IllegalArgumentException when a key is missing or maps to null. The
 * constructor also rejects null, so both fields are set once built. Two instances are equal when
 * both strings are equal, and hashCode combines them in the same order.
 */
package org.bralaren.android.phr.ui.appdetail;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AppDataAccessActivityFragmentArgs implements NavArgs {
    private final String userId;
    private final String appId;
    /**
     * Single Companion instance; the marker-taking constructor only calls the private one.
     */
    public static final AppDataAccessActivityFragmentArgs.Companion Companion = new AppDataAccessActivityFragmentArgs.Companion((DefaultConstructorMarker)null);

    public final String getUserId() {
        return this.userId;
    }

    public final String getAppId() {
        return this.appId;
    }

    public AppDataAccessActivityFragmentArgs(String userId, String appId) {
        super();
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(appId, "appId");
        this.userId = userId;
        this.appId = appId;
    }

    public static final AppDataAccessActivityFragmentArgs fromBundle(Bundle bundle) {
        return Companion.fromBundle(bundle);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof AppDataAccessActivityFragmentArgs) {
                AppDataAccessActivityFragmentArgs args = (AppDataAccessActivityFragmentArgs)other;
                if (Intrinsics.areEqual(this.userId, args.userId) && Intrinsics.areEqual(this.appId, args.appId)) {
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
        // userId is weighted by 31 before appId is added, so swapping the values changes the hash:
        // userId "a" (97) with appId "b" (98) gives 3105, the reverse gives 98 * 31 + 97 = 3135.
        int result = (this.userId != null ? this.userId.hashCode() : 0) * 31;
        return result + (this.appId != null ? this.appId.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "AppDataAccessActivityFragmentArgs(userId=" + this.userId + ", appId=" + this.appId + ")";
    }

    public static final class Companion {
        public final AppDataAccessActivityFragmentArgs fromBundle(Bundle bundle) {
            Intrinsics.checkNotNullParameter(bundle, "bundle");
            // The class loader is set first so that reading values can unparcel classes from this
            // app.
            bundle.setClassLoader(AppDataAccessActivityFragmentArgs.class.getClassLoader());
            // Presence is tested apart from the value because getString returns null for a missing
            // key as well as for a stored null; the order means userId errors win when both keys
            // are bad.
            if (!bundle.containsKey("userId")) {
                throw new IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue");
            } else {
                String userId = bundle.getString("userId");
                if (userId == null) {
                    throw new IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.");
                } else if (!bundle.containsKey("appId")) {
                    throw new IllegalArgumentException("Required argument \"appId\" is missing and does not have an android:defaultValue");
                } else {
                    String appId = bundle.getString("appId");
                    if (appId == null) {
                        throw new IllegalArgumentException("Argument \"appId\" is marked as non-null but was passed a null value.");
                    } else {
                        return new AppDataAccessActivityFragmentArgs(userId, appId);
                    }
                }
            }
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
