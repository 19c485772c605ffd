/*
 * Exposes three suspending operations to the screen-lock UI, and each one simply passes through to
 * a BiometricAuthConfigurator use case that is held in a final field. The caller supplies the
 * Continuation. When the use case returns the coroutine suspension marker, that marker goes
 * straight back so the caller suspends. Otherwise the Unit-returning methods drop the use case's
 * value.
 */
package org.bralaren.android.phr.ui.screenlock;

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

public final class BiometricAuthViewModel extends ViewModel {
    /**
     * Set once in the constructor and shared by every method; all the work is delegated to it.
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
        // The crypto object and the char array go to the use case exactly as given; this method
        // neither reads nor clears them.
        Object result = this.configureUseCase.configureBiometricAuth(cryptoObject, plaintext, (Continuation) cipher);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        } else {
            return Unit.INSTANCE;
        }
    }

    @Nullable
    public final Object createCipher(@NotNull Continuation<? super Cipher> cont) {
        // There is no marker check here: the use case's return value, either the suspension marker
        // or the Cipher, is returned unchanged.
        return this.configureUseCase.initializeCipherForBiometricEnrollment((Continuation) cont);
    }

    public BiometricAuthViewModel(@NotNull BiometricAuthConfigurator configureBiometricAuthUseCase) {
        super();
        Intrinsics.checkNotNullParameter(configureBiometricAuthUseCase, "configureBiometricAuthUseCase");
        this.configureUseCase = configureBiometricAuthUseCase;
    }
}
