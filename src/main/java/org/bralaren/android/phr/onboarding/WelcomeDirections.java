/*
 * Builds the navigation actions offered from the welcome screen: to biometric auth, to the start
 * of provider auth, and to the welcome_start action. Each static method forwards to the shared
 * Companion, which returns a new ActionOnlyNavDirections holding only the action id and no
 * arguments.
 */
package org.bralaren.android.phr.onboarding;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.bralaren.android.phr.R;

public final class WelcomeDirections {
    /**
     * Created once when the class loads and used by all three static forwarders.
     */
    public static final Companion Companion = new Companion(null);

    public static NavDirections toBiometricAuth() {
        return Companion.toBiometricAuth();
    }
    public static NavDirections toProviderAuthBeginning() {
        return Companion.toProviderAuthBeginning();
    }
    public static NavDirections toStart() {
        return Companion.toStart();
    }

    public static final class Companion {

        private Companion() {
        }

        public final NavDirections toBiometricAuth() {
            return new ActionOnlyNavDirections(R.id.welcome_to_biometric_auth_dest);
        }

        public final NavDirections toProviderAuthBeginning() {
            return new ActionOnlyNavDirections(R.id.welcome_to_provider_auth_beginning_dest);
        }

        public final NavDirections toStart() {
            return new ActionOnlyNavDirections(R.id.welcome_start);
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
