/*
 * Kotlin suspend entry points for the biometric view models, whose Java methods take the
 * caller's Continuation as their last argument.
 */
package org.bralaren.android.phr.ui.screenlock

import androidx.biometric.BiometricPrompt
import javax.crypto.Cipher
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Hands this coroutine's continuation to the Java method. If the method returns
 * COROUTINE_SUSPENDED, the caller suspends until the view model resumes the continuation; any
 * other return value is the result at once. The continuation is not intercepted, so the caller
 * goes on in whatever thread resumes it.
 */
suspend fun BiometricAuthViewModel.enableBiometric(): Unit =
    suspendCoroutineUninterceptedOrReturn { enableBiometric(it) }

suspend fun BiometricAuthViewModel.verifyCredential(cryptoObject: BiometricPrompt.CryptoObject?, plaintext: CharArray): Unit =
    suspendCoroutineUninterceptedOrReturn { verifyCredential(cryptoObject, plaintext, it) }

suspend fun BiometricAuthViewModel.createCipher(): Cipher =
    suspendCoroutineUninterceptedOrReturn { createCipher(it) }

/**
 * The BiometricLockViewModel versions below bridge the same three calls in the same way.
 */
suspend fun BiometricLockViewModel.enableBiometric(): Unit =
    suspendCoroutineUninterceptedOrReturn { enableBiometric(it) }

suspend fun BiometricLockViewModel.verifyCredential(cryptoObject: BiometricPrompt.CryptoObject?, plaintext: CharArray): Unit =
    suspendCoroutineUninterceptedOrReturn { verifyCredential(cryptoObject, plaintext, it) }

suspend fun BiometricLockViewModel.createCipher(): Cipher =
    suspendCoroutineUninterceptedOrReturn { createCipher(it) }
