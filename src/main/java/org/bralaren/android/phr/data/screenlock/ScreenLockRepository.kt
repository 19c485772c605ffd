/*
 * Declares the contract for an app screen lock: reading and changing lock state, setting,
 * verifying and changing a passcode, biometric unlock through a BiometricPrompt.CryptoObject,
 * building ciphers and turning a Tink KeysetHandle into bytes and back, looking up a backoff for a
 * given Date, and a timed exemption. Lock state can be observed two ways: as a ReceiveChannel of
 * ScreenLockStatus values or as a Flow of Booleans. Passcodes are always passed as CharArray. Most
 * methods suspend, while lock, the two key conversions, isExemptionActive and both observers are
 * plain calls.
 */
package org.bralaren.android.phr.data.screenlock

import androidx.biometric.BiometricPrompt
import java.util.Date
import javax.crypto.Cipher
import kotlinx.coroutines.flow.Flow
import com.google.crypto.tink.KeysetHandle
import kotlinx.coroutines.channels.ReceiveChannel

interface ScreenLockRepository {
    val isDeviceSecure: Boolean

    suspend fun isLocked(): Boolean

    fun lock()

    suspend fun unlockWithPasscode(passcode: CharArray)

    suspend fun unlockWithBiometric(cryptoObject: BiometricPrompt.CryptoObject, passcode: CharArray)
    fun observeScreenLockStatus(): ReceiveChannel<ScreenLockStatus>
    suspend fun setPasscode(passcode: CharArray)
    suspend fun verifyPasscode(passcode: CharArray): Boolean

    suspend fun changePasscode(oldPasscode: CharArray, newPasscode: CharArray)

    suspend fun clearBiometricAuth()

    suspend fun unlockWithBiometricCrypto(cryptoObject: BiometricPrompt.CryptoObject)

    suspend fun createEncryptCipher(): Cipher

    fun decryptKey(encryptedKey: ByteArray): KeysetHandle

    fun encryptKey(key: KeysetHandle): ByteArray

    suspend fun getDecryptCipher(): Cipher

    fun observeLockStateEvents(): Flow<Boolean>
    suspend fun getBackoff(date: Date): ScreenLockBackoff
    suspend fun isBiometricsEnabled(): Boolean

    /** A timed exemption: while it is active, handing over to another app does not lock the screen. */
    suspend fun grantExemption(exemptionDurationSeconds: Long)
    fun isExemptionActive(): Boolean
    suspend fun getExemption(): Date?
}
