/*
 * Offers two navigation actions out of the account provider detail screen. One goes to the main
 * updates screen and carries no arguments; the other goes to the provider updates screen and
 * carries a provider id. The static methods forward to one shared Factory, which returns either a
 * library ActionOnlyNavDirections or the private ToProviderUpdatesAction. The provider action uses
 * the same action id and Bundle key as AccountProviderDetailFragmentDirections.
 */
package org.bralaren.android.phr.ui.provider;

import android.os.Bundle;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import org.bralaren.android.phr.R;

public final class AccountProviderDetailNavigation {

    public static final Factory Factory = new Factory(null);

    public static NavDirections toMainUpdates() {
        return Factory.toMainUpdates();
    }

    public static NavDirections toProviderUpdates(String providerId) {
        return Factory.toProviderUpdates(providerId);
    }

    public static final class Factory {

        private Factory() {}

        public Factory(kotlin.jvm.internal.DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * ActionOnlyNavDirections supplies only the action id, so the target screen receives an
         * empty argument set.
         */
        public final NavDirections toMainUpdates() {
            return new ActionOnlyNavDirections(R.id.account_provider_detail_dest_to_main_updates_dest);
        }

        public final NavDirections toProviderUpdates(String providerId) {
            return new ToProviderUpdatesAction(providerId);
        }
    }

    private static final class ToProviderUpdatesAction implements NavDirections {
        private final String providerId;

        /**
         * Equality and hashing depend only on providerId. Two actions for the same provider
         * therefore compare equal, even though each factory call creates a new object.
         */
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof AccountProviderDetailNavigation.ToProviderUpdatesAction) {
                    AccountProviderDetailNavigation.ToProviderUpdatesAction action = (AccountProviderDetailNavigation.ToProviderUpdatesAction) other;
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

            builder.append("AccountProviderDetailDestToProviderUpdatesDest" + '(' + "providerId=").append(this.providerId).append(')');
            return builder.toString();
        }

        public ToProviderUpdatesAction(String providerId) {
            super();
            this.providerId = providerId;
        }

        public int getActionId() {
            return R.id.account_provider_detail_dest_to_provider_updates_dest;
        }

        /**
         * Builds a new Bundle on each call, under the key providerId. Callers can change the
         * returned Bundle without affecting later calls.
         */
        public Bundle getArguments() {
            Bundle bundle = new Bundle();
            bundle.putString("providerId", this.providerId);
            return bundle;
        }
    }
}
