/*
 * Supplies the single navigation action info_to_create_lock_screen_dest as a fresh
 * ActionOnlyNavDirections with no arguments, reachable either statically or through the shared
 * Companion.
 */
package org.bralaren.android.phr.ui.screenlock;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.bralaren.android.phr.R;

public final class InfoDirections {
    @NotNull
    public static final Companion Companion = new Companion(null);

    public static NavDirections infoToCreateLockScreen() {
        return Companion.infoToCreateLockScreen();
    }

    public static final class Companion {
        @NotNull
        public final NavDirections infoToCreateLockScreen() {
            return (NavDirections) (new ActionOnlyNavDirections(R.id.info_to_create_lock_screen_dest));
        }

        private Companion() {
        }

        /**
         * Ignores its marker argument and runs the private constructor; the static Companion is
         * created through it.
         */
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
