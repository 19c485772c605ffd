/*
 * Builds the navigation action from the provider-selection screen to the initial authorization
 * confirmation screen. The companion's factory null-checks providerId and userId and returns a
 * private value object that Navigation reads as NavDirections. Its action id picks the
 * destination, and getArguments packs the three values into a new Bundle. Equality and hashing
 * cover all three values, so two actions built from the same inputs compare equal.
 */
package org.bralaren.android.phr.ui.provider;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.R;

public final class SelectProviderFragmentDirections {
    /**
     * Shared instance through which callers reach the factory; the Companion constructor is
     * private, and this is the only instance created here.
     */
    public static final SelectProviderFragmentDirections.Companion companion = new SelectProviderFragmentDirections.Companion();

    public static final class Companion {
        private Companion() {
        }

        public final NavDirections actionSelectProviderToProviderAuthInitialConfirmation(String providerId, String userId, boolean isOnboarding) {
            Intrinsics.checkNotNullParameter(providerId, "providerId");
            Intrinsics.checkNotNullParameter(userId, "userId");
            return new SelectProviderFragmentDirections.SelectProviderToProviderAuthInitialConfirmation(providerId, userId, isOnboarding);
        }
    }

    /**
     * Private, so callers see it only as the NavDirections that the factory returns.
     */
    private static final class SelectProviderToProviderAuthInitialConfirmation implements NavDirections {
        private final String providerId;
        private final String userId;
        private final boolean isOnboarding;

        @Override
        public int getActionId() {
            return R.id.select_provider_to_provider_auth_initial_confirmation;
        }

        @Override
        public Bundle getArguments() {
            // A new Bundle is built on every call. The receiving screen must read the keys
            // providerId, userId and isOnboarding exactly as spelled here.
            Bundle bundle = new Bundle();
            bundle.putString("providerId", this.providerId);
            bundle.putString("userId", this.userId);
            bundle.putBoolean("isOnboarding", this.isOnboarding);
            return bundle;
        }

        @Override
        public String toString() {
            return "SelectProviderToProviderAuthInitialConfirmation(providerId=" + this.providerId + ", userId=" + this.userId + ", isOnboarding=" + this.isOnboarding + ")";
        }

        @Override
        public int hashCode() {
            String providerId = this.providerId;
            // Uses the 31-multiplier pattern. With a providerId hash of 97, a userId hash of 98
            // and isOnboarding true: 97*31 = 3007, (98 + 3007)*31 = 96255, and adding 1 gives
            // 96256.
            int providerHash = (providerId != null ? providerId.hashCode() : 0) * 31;
            String userId = this.userId;
            int userHash = ((userId != null ? userId.hashCode() : 0) + providerHash) * 31;
            return userHash + (this.isOnboarding ? 1 : 0);
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof SelectProviderFragmentDirections.SelectProviderToProviderAuthInitialConfirmation) {
                    SelectProviderFragmentDirections.SelectProviderToProviderAuthInitialConfirmation other = (SelectProviderFragmentDirections.SelectProviderToProviderAuthInitialConfirmation) o;
                    // Equal when both ids match by value and the flag matches, which is consistent
                    // with hashCode.
                    if (Intrinsics.areEqual(this.providerId, other.providerId) && Intrinsics.areEqual(this.userId, other.userId) && this.isOnboarding == other.isOnboarding) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        public SelectProviderToProviderAuthInitialConfirmation(String providerId, String userId, boolean isOnboarding) {
            Intrinsics.checkNotNullParameter(providerId, "providerId");
            Intrinsics.checkNotNullParameter(userId, "userId");
            this.providerId = providerId;
            this.userId = userId;
            this.isOnboarding = isOnboarding;
        }
    }
}
