/*
 * Backs the biometric lock screen with two kinds of calls: suspending pass-throughs to a
 * BiometricAuthConfigurator use case, and synchronous device checks that forward to
 * DeviceAuthenticationChecks. The suspending methods take the caller's Continuation and return the
 * coroutine suspension marker unchanged when the use case suspends; otherwise they return a
 * result. The checks need a non-null Context and keep no state of their own.
 */
package org.bralaren.android.phr.ui.screenlock;

import android.content.Context;

import androidx.biometric.BiometricPrompt;
import androidx.lifecycle.ViewModel;

import javax.crypto.Cipher;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.bralaren.android.phr.screenlock.usecase.BiometricAuthConfigurator;
import org.bralaren.android.phr.util.DeviceAuthenticationChecks;

public final class BiometricLockViewModel extends ViewModel {
    /**
     * Assigned once in the constructor and shared by the three suspending methods.
     */
    private final BiometricAuthConfigurator configureUseCase;

    // Passes the suspension marker through when the use case suspends.
    @Nullable
    public final Object enableBiometric(@NotNull Continuation<? super Unit> viewModelScope) {
        Object result = this.configureUseCase.clearBiometricAuth((Continuation) viewModelScope);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        } else {
            return Unit.INSTANCE;
        }
    }

    @Nullable
    public final Object verifyCredential(@Nullable BiometricPrompt.CryptoObject cryptoObject, char[] plaintext, @NotNull Continuation<? super Unit> cipher) {
        // configureBiometricAuth's result is discarded unless it is the suspension marker, so
        // callers receive only Unit on completion.
        Object result = this.configureUseCase.configureBiometricAuth(cryptoObject, plaintext, (Continuation) cipher);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        } else {
            return Unit.INSTANCE;
        }
    }

    public final boolean isBiometricSupported(@NotNull Context context) {
        // A null context fails here, before DeviceAuthenticationChecks is called.
        Intrinsics.checkNotNullParameter(context, "context");
        return DeviceAuthenticationChecks.Companion.isBiometricAvailable(context);
    }

    @Nullable
    public final Object createCipher(@NotNull Continuation<? super Cipher> cont) {
        // Returned as-is: the suspension marker while the use case is pending, otherwise the
        // Cipher it produced.
        return this.configureUseCase.initializeCipherForBiometricEnrollment((Continuation) cont);
    }

    public final boolean isDeviceSecure(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return DeviceAuthenticationChecks.Companion.isDeviceSecure(context);
    }

    public BiometricLockViewModel(@NotNull BiometricAuthConfigurator configureBiometricAuthUseCase) {
        super();
        Intrinsics.checkNotNullParameter(configureBiometricAuthUseCase, "configureBiometricAuthUseCase");
        this.configureUseCase = configureBiometricAuthUseCase;
    }
}
