/*
 * Turns the navigation Bundle of the cloud connection detail screen into a value object holding
 * both string arguments. Callers go through the static fromBundle, which hands off to the
 * Companion's fromBundle; that method checks each key in turn and builds the object only when both
 * strings are present and non-null. Equality, hashing and toString depend only on the two strings.
 */
package org.bralaren.android.phr.ui.cloudconnection;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Arguments for the cloud connection detail screen: two strings, read from a Bundle under the keys
 * "userId" and "partnerId".
 */
public final class CloudConnectionDetailArgs implements NavArgs {
    private final String userId;
    private final String partnerId;
    /**
     * Single shared instance holding the Bundle parser, so the static fromBundle has something to
     * call.
     */
    public static final CloudConnectionDetailArgs.Companion Companion = new CloudConnectionDetailArgs.Companion((DefaultConstructorMarker)null);

    public final String getUserId() {
        return this.userId;
    }

    public final String getPartnerId() {
        return this.partnerId;
    }

    public CloudConnectionDetailArgs(String userId, String partnerId) {
        super();
        // A null argument throws here, before either field is set, so both getters never return
        // null.
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(partnerId, "partnerId");
        this.userId = userId;
        this.partnerId = partnerId;
    }

    /**
     * Static entry point so Java callers need not go through Companion.
     */
    public static final CloudConnectionDetailArgs fromBundle(Bundle bundle) {
        return Companion.fromBundle(bundle);
    }

    @Override
    public boolean equals(Object other) {
        // The same reference is equal at once; otherwise another instance is equal when both
        // strings match.
        if (this != other) {
            if (other instanceof CloudConnectionDetailArgs) {
                CloudConnectionDetailArgs args = (CloudConnectionDetailArgs)other;
                if (Intrinsics.areEqual(this.userId, args.userId) && Intrinsics.areEqual(this.partnerId, args.partnerId)) {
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
        // Combines the two string hashes as userId hash times 31 plus partnerId hash; userId "a"
        // (97) and partnerId "b" (98) give 97 * 31 + 98 = 3105.
        int result = (this.userId != null ? this.userId.hashCode() : 0) * 31;
        return result + (this.partnerId != null ? this.partnerId.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "CloudConnectionDetailArgs(userId=" + this.userId + ", partnerId=" + this.partnerId + ")";
    }

    public static final class Companion {
        public final CloudConnectionDetailArgs fromBundle(Bundle bundle) {
            Intrinsics.checkNotNullParameter(bundle, "bundle");
            // Lets the Bundle unparcel its values with the app's class loader before any value is
            // read.
            bundle.setClassLoader(CloudConnectionDetailArgs.class.getClassLoader());
            // A missing key and a key mapped to null fail with different messages: a key present
            // with null passes this check and fails below.
            if (!bundle.containsKey("userId")) {
                throw new IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue");
            } else {
                String userId = bundle.getString("userId");
                if (userId == null) {
                    throw new IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.");
                } else if (!bundle.containsKey("partnerId")) {
                    throw new IllegalArgumentException("Required argument \"partnerId\" is missing and does not have an android:defaultValue");
                } else {
                    String partnerId = bundle.getString("partnerId");
                    if (partnerId == null) {
                        throw new IllegalArgumentException("Argument \"partnerId\" is marked as non-null but was passed a null value.");
                    } else {
                        return new CloudConnectionDetailArgs(userId, partnerId);
                    }
                }
            }
        }

        private Companion() {
        }

        /**
         * The marker is ignored; this constructor only gives the static field a way to reach the
         * private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
