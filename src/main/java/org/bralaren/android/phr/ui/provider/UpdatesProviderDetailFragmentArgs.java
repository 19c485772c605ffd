/*
 * Holds the navigation arguments of the updates provider detail screen: a provider id and a
 * reauthentication flag. It reads the same two keys, with the same rules, as
 * AccountProviderDetailFragmentArgs. The static fromBundle forwards to Companion.fromBundle, which
 * throws IllegalArgumentException when providerId is missing or null, or when isInReauthFlow is
 * missing. The resulting immutable instance compares, hashes and prints by both fields.
 */
package org.bralaren.android.phr.ui.provider;

import android.os.Bundle;

import androidx.navigation.NavArgs;

public final class UpdatesProviderDetailFragmentArgs implements NavArgs {
    private final String providerId;
    private final boolean isInReauthFlow;

    public UpdatesProviderDetailFragmentArgs(String providerId, boolean isInReauthFlow) {
        this.providerId = providerId;
        this.isInReauthFlow = isInReauthFlow;
    }

    public static final UpdatesProviderDetailFragmentArgs fromBundle(Bundle bundle) {
        return UpdatesProviderDetailFragmentArgs.Companion.fromBundle(bundle);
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
         * The class loader is set first so that reading the Bundle can unparcel values with this
         * app's classes. Keys are checked in order, so a missing providerId is reported before a
         * missing flag.
         */
        public final UpdatesProviderDetailFragmentArgs fromBundle(Bundle bundle) {
            bundle.setClassLoader(UpdatesProviderDetailFragmentArgs.class.getClassLoader());
            String providerid;
            if (bundle.containsKey("providerId")) {
                providerid = bundle.getString("providerId");
                if (providerid == null) {
                    throw new IllegalArgumentException("Argument \"providerId\" is marked as non-null but was passed a null value.");
                }
            } else {
                throw new IllegalArgumentException("Required argument \"providerId\" is missing and does not have an android:defaultValue");
            }

            boolean isInReauthFlow;
            // The flag has no default: an absent key throws, while a stored false is returned as
            // false.
            if (bundle.containsKey("isInReauthFlow")) {
                isInReauthFlow = bundle.getBoolean("isInReauthFlow");
            } else {
                throw new IllegalArgumentException("Required argument \"isInReauthFlow\" is missing and does not have an android:defaultValue");
            }

            return new UpdatesProviderDetailFragmentArgs(providerid, isInReauthFlow);
        }
    }

    /**
     * Requires an equal providerId, compared null-safely, and an identical flag. The same object
     * is equal to itself without any field checks.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof UpdatesProviderDetailFragmentArgs) {
                UpdatesProviderDetailFragmentArgs otherArgs = (UpdatesProviderDetailFragmentArgs) other;
                if (kotlin.jvm.internal.Intrinsics.areEqual(this.providerId, otherArgs.providerId) && this.isInReauthFlow == otherArgs.isInReauthFlow) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * The result is the providerId hash times 31 plus 1 or 0 for the flag. For example, a null id
     * with the flag false hashes to 0 * 31 + 0 = 0.
     */
    public int hashCode() {
        String id = this.providerId;
        int result = (id != null ? id.hashCode() : 0) * 31;
        boolean reauth = this.isInReauthFlow;
        if (reauth) {
            reauth = true;
        }

        return result + (reauth ? 1 : 0);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("UpdatesProviderDetailFragmentArgs" + '(' + "providerId=").append(this.providerId).append(
            ", ").append("isInReauthFlow=").append(this.isInReauthFlow).append(')');
        return builder.toString();
    }
}
