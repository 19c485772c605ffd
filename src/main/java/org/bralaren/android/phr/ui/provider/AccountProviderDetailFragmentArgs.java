/*
 * Holds the two navigation arguments of the account provider detail screen, a provider id and a
 * reauthentication flag, and rebuilds them from a Bundle. The static fromBundle forwards to
 * Companion.fromBundle, which checks each key in turn and throws IllegalArgumentException at the
 * first one that is missing, or for providerId, null. A valid bundle yields an immutable instance.
 * equals, hashCode and toString treat both fields together as the value.
 */
package org.bralaren.android.phr.ui.provider;

import android.os.Bundle;

import androidx.navigation.NavArgs;

public final class AccountProviderDetailFragmentArgs implements NavArgs {
    private final String providerId;
    private final boolean isInReauthFlow;

    public AccountProviderDetailFragmentArgs(String providerId, boolean isInReauthFlow) {
        this.providerId = providerId;
        this.isInReauthFlow = isInReauthFlow;
    }

    public final String getProviderId() {
        return this.providerId;
    }

    public final boolean getIsInReauthFlow() {
        return this.isInReauthFlow;
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        private Companion() {}

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Setting the class loader before any read lets the Bundle unparcel its contents with this
         * app's classes. providerId is checked before isInReauthFlow, so a bundle missing both
         * keys reports only providerId.
         */
        public final AccountProviderDetailFragmentArgs fromBundle(Bundle bundle) {
            bundle.setClassLoader(AccountProviderDetailFragmentArgs.class.getClassLoader());
            String providerId;
            if (bundle.containsKey("providerId")) {
                providerId = bundle.getString("providerId");
                if (providerId == null) {
                    throw new IllegalArgumentException("Argument \"providerId\" is marked as non-null but was passed a null value.");
                }
            } else {
                throw new IllegalArgumentException("Required argument \"providerId\" is missing and does not have an android:defaultValue");
            }
            boolean isInReauthFlow;
            if (bundle.containsKey("isInReauthFlow")) {
                // getBoolean is reached only once the key is known to exist, so a stored false is
                // kept rather than mistaken for an absent key.
                isInReauthFlow = bundle.getBoolean("isInReauthFlow");
            } else {
                throw new IllegalArgumentException("Required argument \"isInReauthFlow\" is missing and does not have an android:defaultValue");
            }
            return new AccountProviderDetailFragmentArgs(providerId, isInReauthFlow);
        }
    }

    /**
     * Equal when it is the same object, or another instance with an equal providerId (compared
     * null-safely through Intrinsics.areEqual) and the same flag.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof AccountProviderDetailFragmentArgs) {
                AccountProviderDetailFragmentArgs otherArgs = (AccountProviderDetailFragmentArgs) other;
                if (kotlin.jvm.internal.Intrinsics.areEqual(this.providerId, otherArgs.providerId) && this.isInReauthFlow == otherArgs.isInReauthFlow) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        String id = this.providerId;
        // The hash is the providerId hash times 31, plus 1 when the flag is true and 0 when false.
        // For example, a null id with the flag set gives 0 * 31 + 1 = 1.
        int result = (id != null ? id.hashCode() : 0) * 31;
        boolean reauth = this.isInReauthFlow;
        if (reauth) {
            reauth = true;
        }
        return result + (reauth ? 1 : 0);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AccountProviderDetailFragmentArgs" + '(' + "providerId=").append(this.providerId).append(", " + "isInReauthFlow=").append(this.isInReauthFlow).append(')');
        return builder.toString();
    }

    public static final AccountProviderDetailFragmentArgs fromBundle(Bundle bundle) {
        return AccountProviderDetailFragmentArgs.Companion.fromBundle(bundle);
    }
}
