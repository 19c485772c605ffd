/*
 * Builds the two navigation actions that leave the provider authentication beginning screen, one
 * toward provider selection and one toward the authentication invitation. Each carries an
 * onboarding flag. Callers reach them through the static Companion field, a Factory created in the
 * static initializer, whose methods wrap the flag in a private NavDirections class. Both actions
 * put the flag into a new Bundle under the key isOnboarding and differ only in their action
 * resource id and printed name.
 */
package org.bralaren.android.phr.ui.provider;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import org.bralaren.android.phr.R;

public final class ProviderAuthBeginningDirections {

    private static final class ActionProviderAuthBeginningDestToProviderAuthInvitationDest implements NavDirections {
        private final boolean isOnboarding;

        /**
         * Equal only to another invitation action with the same flag. A SelectProviderAction with
         * the same flag is not equal, because the instanceof check fails.
         */
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof ProviderAuthBeginningDirections.ActionProviderAuthBeginningDestToProviderAuthInvitationDest) {
                    ProviderAuthBeginningDirections.ActionProviderAuthBeginningDestToProviderAuthInvitationDest action = (ProviderAuthBeginningDirections.ActionProviderAuthBeginningDestToProviderAuthInvitationDest) other;
                    if (this.isOnboarding == action.isOnboarding) {
                        return true;
                    }
                }
                return false;
            } else {
                return true;
            }
        }

        /**
         * The hash is 1 when the flag is true and 0 when it is false, which keeps it consistent
         * with equals on the single field.
         */
        public int hashCode() {
            boolean onboarding = this.isOnboarding;
            if (onboarding) {
                onboarding = true;
            }
            return onboarding ? 1 : 0;
        }

        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("ActionProviderAuthBeginningDestToProviderAuthInvitationDest" + '(' + "isOnboarding=").append(this.isOnboarding).append(')');
            return builder.toString();
        }

        public ActionProviderAuthBeginningDestToProviderAuthInvitationDest(boolean isOnboarding) {
            super();
            this.isOnboarding = isOnboarding;
        }

        @Override
        public int getActionId() {
            return R.id.action_provider_auth_beginning_dest_to_provider_auth_invitation_dest;
        }

        /**
         * Both true and false are written, so the returned Bundle always contains the isOnboarding
         * key.
         */
        @Override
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

        /**
         * The factory methods hold no state and return a new action on each call. The two methods
         * differ only in which destination the action id of the result points to.
         */
        public final NavDirections toSelectProvider(boolean isOnboarding) {
            return new ProviderAuthBeginningDirections.SelectProviderAction(isOnboarding);
        }

        public final NavDirections toProviderAuthInvitation(boolean isOnboarding) {
            return new ProviderAuthBeginningDirections.ActionProviderAuthBeginningDestToProviderAuthInvitationDest(isOnboarding);
        }
    }

    private static final class SelectProviderAction implements NavDirections {
        private final boolean isOnboarding;

        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof ProviderAuthBeginningDirections.SelectProviderAction) {
                    ProviderAuthBeginningDirections.SelectProviderAction action = (ProviderAuthBeginningDirections.SelectProviderAction) other;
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
         * Prints, for example, SelectProviderAction(isOnboarding=true).
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("SelectProviderAction" + "(" + "isOnboarding=").append(this.isOnboarding).append(")");
            return sb.toString();
        }

        public SelectProviderAction(boolean isOnboarding) {
            super();
            this.isOnboarding = isOnboarding;
        }

        @Override
        public int getActionId() {
            return R.id.select_provider_action;
        }

        /**
         * Builds a fresh Bundle on each call, with the flag stored under the same isOnboarding key
         * the invitation action uses.
         */
        @Override
        public Bundle getArguments() {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isOnboarding", this.isOnboarding);
            return bundle;
        }
    }

    /**
     * Named Companion but typed as Factory. It is assigned once in the static block below, so it
     * is non-null once the class is initialized.
     */
    public static final ProviderAuthBeginningDirections.Factory Companion;


    static {
        Companion = new ProviderAuthBeginningDirections.Factory(null);
    }

}
