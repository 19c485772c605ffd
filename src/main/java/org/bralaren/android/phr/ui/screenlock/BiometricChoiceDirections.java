/*
 * Builds navigation directions for two action ids, has_biometric_action and no_biometric_action.
 * Each call returns a new ActionOnlyNavDirections, which carries just the id and an empty argument
 * bundle. The static methods forward to the shared Companion instance.
 */
package org.bralaren.android.phr.ui.screenlock;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.bralaren.android.phr.R;

public final class BiometricChoiceDirections {
    @NotNull
    public static final Companion Companion = new Companion(null);

    public static NavDirections hasBiometricAction() {
        return Companion.hasBiometricAction();
    }
    public static NavDirections noBiometricAction() {
        return Companion.noBiometricAction();
    }

    public static final class Companion {
        @NotNull
        public final NavDirections hasBiometricAction() {
            return (NavDirections) (new ActionOnlyNavDirections(R.id.has_biometric_action));
        }

        @NotNull
        public final NavDirections noBiometricAction() {
            return (NavDirections) (new ActionOnlyNavDirections(R.id.no_biometric_action));
        }

        private Companion() {
        }

        /**
         * Takes a marker argument that it ignores and delegates to the private constructor; the
         * static Companion field is created through this overload.
         */
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
