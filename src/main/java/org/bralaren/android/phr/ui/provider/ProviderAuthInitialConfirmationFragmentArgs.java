/*
 * Holds the navigation arguments of the initial confirmation screen of provider authentication: a
 * provider id, a user id and an onboarding flag. The static fromBundle forwards to
 * Companion.fromBundle. That method checks the keys in the order providerId, userId, isOnboarding
 * and throws IllegalArgumentException at the first one that is missing, or for either string,
 * null. Instances are immutable, and equals, hashCode and toString treat all three fields as the
 * value.
 */
package org.bralaren.android.phr.ui.provider;

import android.os.Bundle;

import androidx.navigation.NavArgs;

public final class ProviderAuthInitialConfirmationFragmentArgs
    implements NavArgs {
    private final String providerId;

    private final String userId;

    private final boolean isOnboarding;

    /**
     * The constructor does not check for null itself, so only instances built through fromBundle
     * are guaranteed to have non-null ids.
     */
    public ProviderAuthInitialConfirmationFragmentArgs(String providerId, String userId, boolean isOnboarding) {
        super();
        this.providerId = providerId;
        this.userId = userId;
        this.isOnboarding = isOnboarding;
    }

    public static final ProviderAuthInitialConfirmationFragmentArgs fromBundle(Bundle bundle) {
        return ProviderAuthInitialConfirmationFragmentArgs.Companion.fromBundle(bundle);
    }

    public final String getProviderId() {
        return this.providerId;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final boolean getIsOnboarding() {
        return this.isOnboarding;
    }

    public static final Companion Companion = new Companion(null);


    /**
     * Both ids are compared null-safely through Intrinsics.areEqual and the flag by primitive
     * equality. All three must match.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ProviderAuthInitialConfirmationFragmentArgs) {
                ProviderAuthInitialConfirmationFragmentArgs otherArgs =
                    (ProviderAuthInitialConfirmationFragmentArgs) other;
                if (kotlin.jvm.internal.Intrinsics.areEqual(this.providerId, otherArgs.providerId)
                    && kotlin.jvm.internal.Intrinsics.areEqual(this.userId, otherArgs.userId)
                    && this.isOnboarding == otherArgs.isOnboarding) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Combines the fields as ((providerHash * 31) + userHash) * 31 + flag, where a null id hashes
     * to 0 and the flag counts as 1 or 0. For example, null, null and true give 1. Overflow wraps,
     * as usual for int arithmetic.
     */
    public int hashCode() {
        String value = this.providerId;
        int result = (value != null ? value.hashCode() : 0) * 31;
        value = this.userId;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        boolean onboarding = this.isOnboarding;
        if (onboarding) {
            onboarding = true;
        }

        return result + (onboarding ? 1 : 0);
    }

    /**
     * Prints, for example, ProviderAuthInitialConfirmationFragmentArgs(providerId=p, userId=u,
     * isOnboarding=true).
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ProviderAuthInitialConfirmationFragmentArgs" + '(' + "providerId=")
                .append(this.providerId)
                .append(", ")
                .append("userId=")
                .append(this.userId)
                .append(", ")
                .append("isOnboarding=")
                .append(this.isOnboarding)
                .append(')');
        return builder.toString();
    }

    public static final class Companion {

        private Companion() {}

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * The class loader is set before any read, so the Bundle can unparcel its contents with
         * this app's classes.
         */
        public final ProviderAuthInitialConfirmationFragmentArgs fromBundle(Bundle bundle) {
            bundle.setClassLoader(ProviderAuthInitialConfirmationFragmentArgs
                .class.getClassLoader());
            String providerid;
            if (bundle.containsKey("providerId")) {
                providerid = bundle.getString("providerId");
                if (providerid == null) {
                    throw new IllegalArgumentException("Argument \"providerId\" is marked "
                        + "as non-null but was passed a null value.");
                }
            } else {
                throw new IllegalArgumentException("Required argument \"providerId\" "
                    + "is missing and does not have an android:defaultValue");
            }

            String userid;
            // userId is examined only after providerId has passed, so a bundle missing both keys
            // reports only providerId.
            if (bundle.containsKey("userId")) {
                userid = bundle.getString("userId");
                if (userid == null) {
                    throw new IllegalArgumentException("Argument \"userId\" is marked "
                        + "as non-null but was passed a null value.");
                }
            } else {
                throw new IllegalArgumentException("Required argument \"userId\" is "
                    + "missing and does not have an android:defaultValue");
            }

            boolean isOnboarding;
            if (bundle.containsKey("isOnboarding")) {
                // getBoolean runs only when the key exists. A stored false is therefore not
                // confused with an absent key, which throws instead.
                isOnboarding = bundle.getBoolean("isOnboarding");
            } else {
                throw new IllegalArgumentException("Required argument \"isOnboarding\" "
                    + "is missing and does not have an android:defaultValue");
            }

            return new ProviderAuthInitialConfirmationFragmentArgs(providerid, userid, isOnboarding);
        }
    }
}
