package org.bralaren.android.phr.util;

import android.app.KeyguardManager;
import android.content.Context;

import androidx.biometric.BiometricManager;

/**
 * Utility class for checking the biometric/credential/pin security of the user's system.
 */
public final class DeviceAuthenticationChecks {
    /**
     * Single instance through which the checks are called.
     */
    public static final Companion Companion = new Companion(null);

    /*
     * Static forms of the checks for Kotlin callers, which cannot reach the Companion field past
     * the nested class of the same name.
     */
    public static boolean isBiometricAvailable(Context context) {
        return Companion.isBiometricAvailable(context);
    }

    public static boolean isBiometricOrCredentialAvailable(Context context) {
        return Companion.isBiometricOrCredentialAvailable(context);
    }

    public static boolean isDeviceSecure(Context context) {
        return Companion.isDeviceSecure(context);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Check that biometric authentication is available.
         *
         * @return true if the biometric manager reports that authentication can be performed.
         */
        public final boolean isBiometricAvailable(Context context) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
            // 0 is BiometricManager.BIOMETRIC_SUCCESS; every error code, including nothing being
            // enrolled, gives false.
            return BiometricManager.from(context).canAuthenticate() == 0;
        }

        /**
         * Check that biometric hardware can be used, whether or not a biometric has been enrolled.
         *
         * @return true if authentication can be performed or only fails because nothing is enrolled.
         */
        public final boolean isBiometricOrCredentialAvailable(Context context) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
            int canAuthenticate = BiometricManager.from(context).canAuthenticate();
            // 11 is BIOMETRIC_ERROR_NONE_ENROLLED, so hardware with no enrolled biometric counts
            // as available. Other codes, such as missing or unavailable hardware, give false.
            return canAuthenticate == 0 || canAuthenticate == 11;
        }

        /**
         * Check if the user's lock is secure (i.e., they have the screen lock enabled as either a password,
         * pin or pattern).
         *
         * @return true if the keyguard reports a secure lock.
         */
        public final boolean isDeviceSecure(Context context) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
            // The (Class) overload of getSystemService needs API level 23 or higher.
            KeyguardManager systemService = context.getSystemService(KeyguardManager.class);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(systemService, "keyguardManager");
            return systemService.isKeyguardSecure();
        }
    }
}
