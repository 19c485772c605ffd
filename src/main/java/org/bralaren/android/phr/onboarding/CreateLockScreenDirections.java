/*
 * Builds the NavDirections for the welcome_to_create_lock_screen_dest action id, with no
 * arguments. The static method and the Companion method return equivalent objects, and a new one
 * is created on each call.
 */
package org.bralaren.android.phr.onboarding;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.bralaren.android.phr.R;

public final class CreateLockScreenDirections {
    /**
     * This single Companion is created when the class loads, and the static toCreateLockScreen
     * forwards to it.
     */
    public static final Companion Companion = new Companion(null);

    public static NavDirections toCreateLockScreen() {
        return Companion.toCreateLockScreen();
    }

    public static final class Companion {

        private Companion() {
        }

        public final NavDirections toCreateLockScreen() {
            return new ActionOnlyNavDirections(R.id.welcome_to_create_lock_screen_dest);
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
