/*
 * Every test starts from a reset repository with a passcode screen lock created and locked. It
 * then drives the use cases for unlocking, backoff, changing the passcode and biometric setup.
 * SynchronizedTime reads the test's now field, so moving now moves the clock the backoff is judged
 * against. Use cases that answer through a callback are called with
 * suspendCoroutineUninterceptedOrReturn, which hands them the coroutine's continuation and waits
 * for it to be resumed.
 */
package org.bralaren.android.phr.screenlock.usecase

import androidx.biometric.BiometricPrompt
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.common.time.provider.TimeProvider
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.data.screenlock.ScreenLockRepositoryError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.Duration
import java.util.Date
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Screen lock (unlock, create and biometric setup, change) through the use cases over the
 * repository as the app builds it. Unlocking is judged against synchronized time, which here is a clock
 * the test moves.
 */
@RunWith(RobolectricTestRunner::class)
class ScreenLockUseCasesTest {
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication
    private val repository get() = app.screenLockRepository
    /**
     * The test's clock, held as a fixed millisecond count. Tests move it forward in whole minutes.
     */
    private var now = Date(1_700_000_000_000)
    private val passcode = "135792"

    @Before
    fun fresh() {
        TestBackend.server
        TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }
        // The provider reads the field on every call rather than keeping its value at setup, so
        // later assignments to now are seen.
        SynchronizedTime.setTimeProvider(object : TimeProvider { override fun now() = now })
        TestBackend.runOffMain { ScreenLockCreator(repository).createScreenLock(passcode.toCharArray()) }
        // The lock is locked right after creation, so each test begins needing the passcode.
        ScreenLockLocker(repository).lockScreen()
    }

    private fun isLocked() = ScreenLockStatusChecker(repository).isScreenLockEnabled()

    /**
     * Gives the error an unlock threw, or null when the passcode was accepted.
     */
    private fun unlock(code: String): Throwable? =
        runCatching { TestBackend.runOffMain { ScreenLockUnlocker(repository).unlockWithPassword(code.toCharArray()) } }.exceptionOrNull()

    private fun backoff() = TestBackend.runOffMain {
        // fetchBackoff is asked about the test's current now, and it resumes the continuation with
        // the backoff state.
        suspendCoroutineUninterceptedOrReturn { ScreenLockBackoffFetcher(repository).fetchBackoff(now, it) }
    }

    @Test
    fun theCreatedPasscodeUnlocksAndAWrongOneDoesNot() {
        assertTrue(unlock("000000") is ScreenLockRepositoryError.InvalidPasscode)
        assertEquals(true, isLocked())

        assertEquals(null, unlock(passcode))
        assertEquals(false, isLocked())
    }

    @Test
    fun wrongPasscodesRaiseTheBackoffUntilTheRightOneClearsIt() {
        // Seven wrong passcodes in a row give a one-minute backoff, which is not yet a lockout.
        repeat(7) { unlock("000000") }
        assertEquals(Duration.ofMinutes(1), backoff().currentPinBackoffDuration)
        assertEquals(false, backoff().isPinLockedOut)
        // Within the window even the right passcode is refused, and the refusal is not counted.
        assertTrue(unlock(passcode) is ScreenLockRepositoryError.BackoffRequired)

        // Each step first waits out the one-minute window, so the wrong passcode is judged and
        // counted instead of being refused for backoff.
        repeat(4) {
            now = Date(now.time + Duration.ofMinutes(1).toMillis())
            assertTrue(unlock("000000") is ScreenLockRepositoryError.InvalidPasscode)
        }
        assertEquals(Duration.ofMinutes(15), backoff().currentPinBackoffDuration)
        // The 7 earlier failures plus these 4 make 11. The attempt refused during the backoff is
        // not counted, and at 11 failures the backoff has grown to 15 minutes.
        assertEquals(11, backoff().consecutivePinAttemptFailures)

        now = Date(now.time + Duration.ofMinutes(15).toMillis())
        // Once the 15 minutes have passed, the right passcode unlocks and the failure count goes
        // back to 0.
        assertEquals(null, unlock(passcode))
        assertEquals(0, backoff().consecutivePinAttemptFailures)
    }

    @Test
    fun aChangedPasscodeReplacesTheOldAndKeepsBiometricUnlock() {
        // The lock is opened first, so biometric enrollment and the passcode change run on an
        // unlocked lock.
        unlock(passcode)
        val configurator = BiometricAuthConfigurator(repository)
        val biometricEnabled = { TestBackend.runOffMain { BiometricAuthStatusChecker(repository).hasBiometricAuthEnabled() } }
        TestBackend.runOffMain {
            // The enrollment cipher is wrapped in a CryptoObject and enrolled together with the
            // current passcode.
            val enrollment = configurator.initializeCipherForBiometricEnrollment()
            configurator.configureBiometricAuth(BiometricPrompt.CryptoObject(enrollment), passcode.toCharArray())
        }
        assertEquals(true, biometricEnabled())

        TestBackend.runOffMain {
            // The change takes the old passcode and the new one, and the continuation is resumed
            // with Unit.
            suspendCoroutineUninterceptedOrReturn<Unit> { PasscodeChanger(repository).changePasscode(passcode.toCharArray(), "246813".toCharArray(), it) }
        }
        val verify = { code: String -> TestBackend.runOffMain { suspendCoroutineUninterceptedOrReturn<Boolean> { PasscodeVerifier(repository).verifyPasscode(code.toCharArray(), it) } } }
        assertEquals(true, verify("246813"))
        // Only the new passcode verifies after the change.
        assertEquals(false, verify(passcode))
        assertEquals(true, biometricEnabled())

        // The enrolled biometric still unlocks after the change.
        ScreenLockLocker(repository).lockScreen()
        TestBackend.runOffMain {
            val unlocker = ScreenLockUnlocker(repository)
            // The unlocker prepares its own cipher, and unlocking with it still works after the
            // passcode has changed.
            unlocker.unlockWithBiometric(BiometricPrompt.CryptoObject(unlocker.prepareBiometricCipher()))
        }
        assertEquals(false, isLocked())

        TestBackend.runOffMain { configurator.clearBiometricAuth() }
        // Clearing turns biometric unlock off.
        assertEquals(false, biometricEnabled())
    }
}
