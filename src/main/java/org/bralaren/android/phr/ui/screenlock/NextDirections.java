/*
 * Wraps the next_action id in a new ActionOnlyNavDirections on every call, with an empty argument
 * bundle; the static method just forwards to the Companion singleton.
 */
package org.bralaren.android.phr.ui.screenlock;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.bralaren.android.phr.R;

public final class NextDirections {
    @NotNull
    public static final Companion Companion = new Companion(null);

    public static NavDirections nextAction() {
        return Companion.nextAction();
    }

    public static final class Companion {
        @NotNull
        public final NavDirections nextAction() {
            return (NavDirections) (new ActionOnlyNavDirections(R.id.next_action));
        }

        private Companion() {
        }

        /**
         * The marker parameter is unused; it only lets the static field build the otherwise
         * private Companion.
         */
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
