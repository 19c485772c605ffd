/*
 * Exposes one navigation action from the profile editing screen through a shared Companion.
 * createLockInfoAction returns directions built only from R.id.create_lock_info_action.
 */
package org.bralaren.android.phr.onboarding.profile;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import org.bralaren.android.phr.R;

public final class EditAccountProfileFragmentDirections {

    public static final Companion Companion = new Companion(null);

    public static NavDirections createLockInfoAction() {
        return Companion.createLockInfoAction();
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final NavDirections createLockInfoAction() {
            // ActionOnlyNavDirections carries just the action id, so the destination gets an empty
            // argument bundle.
            return new ActionOnlyNavDirections(R.id.create_lock_info_action);
        }

    }

}
