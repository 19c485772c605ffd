/*
 * Builds the navigation action from the account provider detail screen to the provider updates
 * screen. Callers go through the static factory, whose toProviderUpdates wraps a provider id in a
 * private NavDirections. The navigation controller then reads the action id from resources and the
 * argument Bundle holding that id. The action compares, hashes and prints by provider id alone.
 */
package org.bralaren.android.phr.ui.provider;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import org.bralaren.android.phr.R;

public final class AccountProviderDetailFragmentDirections {

    private static final class AccountProviderDetailToProviderUpdatesAction implements NavDirections {
        private final String providerId;

        public AccountProviderDetailToProviderUpdatesAction(String providerId) {
            super();
            this.providerId = providerId;
        }

        /**
         * Two actions are equal when their provider ids are equal, with null counting as equal to
         * null. hashCode maps a null id to 0 to stay consistent with this.
         */
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof
                    AccountProviderDetailFragmentDirections.AccountProviderDetailToProviderUpdatesAction) {
                    AccountProviderDetailFragmentDirections.AccountProviderDetailToProviderUpdatesAction action =
                        (
                        AccountProviderDetailFragmentDirections.AccountProviderDetailToProviderUpdatesAction) other;
                    if (kotlin.jvm.internal.Intrinsics.areEqual(this.providerId, action.providerId)) {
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
            return id != null ? id.hashCode() : 0;
        }

        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(
                "AccountProviderDetailDestToProviderUpdatesDest" + '(' + "providerId=").append(this.providerId).append(')');
            return builder.toString();
        }

        @Override
        public int getActionId()
        {
            return R.id.account_provider_detail_dest_to_provider_updates_dest;
        }

        /**
         * A fresh Bundle is built on each call and holds only the providerId key. A null id is
         * stored as it is.
         */
        @Override
        public Bundle getArguments()
            {
                Bundle bundle = new Bundle();
                bundle.putString("providerId", this.providerId);
                return bundle;
            }
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(kotlin.jvm.internal.DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Performs no validation, so a null providerId reaches the argument Bundle unchanged. Each
         * call returns a new action object.
         */
        public final NavDirections toProviderUpdates(String providerId) {
            return new AccountProviderDetailFragmentDirections.AccountProviderDetailToProviderUpdatesAction(providerId);
        }
    }

    public static final Factory factory = new Factory(null);
}
