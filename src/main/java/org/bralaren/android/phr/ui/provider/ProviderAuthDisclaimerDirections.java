/*
 * Builds the single navigation action from the provider authentication disclaimer screen to the
 * success screen, carrying an onboarding flag. The static toProviderAuthSuccessful forwards to the
 * Factory instance created in the static initializer. That Factory wraps the flag in a private
 * NavDirections, from which the controller reads the action id and a new Bundle holding
 * isOnboarding.
 */
package org.bralaren.android.phr.ui.provider;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import org.bralaren.android.phr.R;

public final class ProviderAuthDisclaimerDirections {

    public static final Factory Factory;

    /**
     * Reads the Factory field. The static block sets that field during class initialization,
     * before any outside call can reach this method.
     */
    public static NavDirections toProviderAuthSuccessful(boolean isOnboarding) {
        return Factory.toProviderAuthSuccessful(isOnboarding);
    }

    static {
        Factory = new Factory(null);
    }

    private static final class ProviderAuthDisclaimerToSuccessfulAction
        implements NavDirections {
        private final boolean isOnboarding;

        /**
         * Equality and hashing both depend only on the flag. hashCode gives 1 for true and 0 for
         * false.
         */
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof ProviderAuthDisclaimerToSuccessfulAction) {
                    ProviderAuthDisclaimerToSuccessfulAction action = (ProviderAuthDisclaimerToSuccessfulAction) other;
                    if (this.isOnboarding == action.isOnboarding) {
                        return true;
                    }
                }
                return false;
            } else {
                return true;
            }
        }

        public int hashCode() {
            boolean onboarding = this.isOnboarding;
            if (onboarding) {
                onboarding = true;
            }

            return onboarding ? 1 : 0;
        }

        /**
         * Prints, for example,
         * ActionProviderAuthDisclaimerDestToProviderAuthSuccessfulDest(isOnboarding=false).
         */
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("ActionProviderAuthDisclaimerDestToProviderAuthSuccessfulDest" + '(' + "isOnboarding=").append(this.isOnboarding).append(')');
            return builder.toString();
        }

        public ProviderAuthDisclaimerToSuccessfulAction(boolean isOnboarding) {
            super();
            this.isOnboarding = isOnboarding;
        }

        public int getActionId() {
            return R.id.action_provider_auth_disclaimer_dest_to_provider_auth_successful_dest;
        }

        /**
         * A new Bundle is created on each call, and the flag is always written, whichever value it
         * has.
         */
        public Bundle getArguments() {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isOnboarding", this.isOnboarding);
            return bundle;
        }
    }

    public static final class Factory {
        private Factory() {}

        public Factory(kotlin.jvm.internal.DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final NavDirections toProviderAuthSuccessful(boolean isOnboarding) {
            return new ProviderAuthDisclaimerToSuccessfulAction(isOnboarding);
        }
    }
}
