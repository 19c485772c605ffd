/*
 * Drives the app's real screens under Robolectric to check biometric enrolment, the biometric
 * sign-in switch and the passcode change. Before each test, the app starts as a fresh install on a
 * device whose biometric manager can authenticate and whose keyguard is secure. The shadowed
 * prompt accepts every crypto authenticate call at once. Each test types into the hidden passcode
 * field and taps buttons, then waits with await for the destination or dialog it expects. Finally
 * it asks the screen-lock repository, off the main thread, whether biometric sign-in is on or
 * which passcode verifies.
 */
package org.bralaren.android.phr.ui.screenlock

import android.app.KeyguardManager
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.MainActivity
import org.bralaren.android.phr.R
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.screenlock.usecase.BiometricAuthConfigurator
import org.bralaren.android.phr.screenlock.usecase.BiometricAuthStatusChecker
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.app
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.ui.Screens.click
import org.bralaren.android.phr.ui.Screens.navHost
import org.bralaren.android.phr.ui.Screens.onboardingAt
import org.bralaren.android.phr.ui.Screens.onboardingScreen
import org.bralaren.android.phr.ui.Screens.shown
import org.bralaren.android.phr.ui.Screens.type
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.util.concurrent.Executor

/**
 * Biometric enrolment at the end of screen-lock setup, and from the account screen the biometric
 * sign-in switch and the passcode change, on a device with a secure keyguard and an enrolled finger.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BiometricAndPasscodeScreensTest.AcceptedFinger::class], qualifiers = "h2500dp")
class BiometricAndPasscodeScreensTest {
    /** The device's biometric prompt: the user's finger is accepted, and the prompt hands back the crypto object it was given. */
    @Implements(BiometricPrompt::class)
    class AcceptedFinger {
        /**
         * Only the crypto-object overload of authenticate is replaced, so any other overload would
         * reach the framework's own code. The result is built through
         * ReflectionHelpers.callConstructor from the crypto object the app passed in and the int
         * 2. It is delivered on the app's executor, so the success callback runs where the app
         * asked it to.
         */
        @Implementation
        fun authenticate(crypto: BiometricPrompt.CryptoObject, cancel: CancellationSignal, executor: Executor, callback: BiometricPrompt.AuthenticationCallback) =
            executor.execute {
                callback.onAuthenticationSucceeded(ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult::class.java,
                    ClassParameter.from(BiometricPrompt.CryptoObject::class.java, crypto), ClassParameter.from(Int::class.java, 2)))
            }
    }

    /**
     * Runs before each test: a fresh install first, then the two device states every test here
     * relies on, set on that app's system services.
     */
    @Before
    fun device() {
        Screens.freshInstall()
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsKeyguardSecure(true)
    }

    /**
     * Both helpers query the repository inside TestBackend.runOffMain and return its answer, so
     * assertions check stored state rather than what a screen shows.
     */
    private fun biometricEnabled() = TestBackend.runOffMain { BiometricAuthStatusChecker(app.screenLockRepository).hasBiometricAuthEnabled() }

    private fun verifies(passcode: String) = TestBackend.runOffMain { app.screenLockRepository.verifyPasscode(passcode.toCharArray()) }

    /** Taps the success dialog's OK once the prompt's result has been taken. */
    private fun MainActivity.confirmSuccess() {
        // The latest dialog may be null or an older one while the prompt's result is handled, so
        // await keeps polling through the safe calls until the success title appears. The OK tap
        // is the dialog's negative_button.
        await { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.title_text_view)?.text == app.getString(R.string.add_biometric_auth_success_title) }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.negative_button).performClick()
    }

    @Test
    fun enrollingAtTheEndOfScreenLockSetupTurnsOnBiometricUnlock() {
        val activity = Screens.start { it.onboardingAt() == R.id.welcome_dest }
        // Navigates straight to passcode creation through the onboarding nav controller instead of
        // tapping through the welcome screen.
        activity.navHost(R.id.onboarding_fragment)!!.navController.navigate(R.id.welcome_to_create_lock_screen_dest)
        activity.await { activity.onboardingAt() == R.id.create_lock_screen_dest }
        val lock = activity.onboardingScreen()
        lock.type(R.id.hidden_text_input, "246801")
        // The title switching to confirm_pin shows the first six digits were taken as the passcode
        // to be confirmed.
        activity.await { lock.requireView().findViewById<TextView>(R.id.title_view).text == app.getString(R.string.confirm_pin) }
        // A passcode that does not match the first is refused with words, and the screen asks again.
        lock.type(R.id.hidden_text_input, "135792")
        val error = lock.requireView().findViewById<TextView>(R.id.error_text_view)
        // All three must hold at once: the error is on screen, its exact words match, and the
        // input is cleared so the next attempt starts empty.
        activity.await { error.isShown && error.text.toString() == "Passcodes do not match" && lock.requireView().findViewById<TextView>(R.id.hidden_text_input).text.isEmpty() }
        lock.type(R.id.hidden_text_input, "246801")
        activity.await { activity.onboardingAt() == R.id.enable_biometric_auth_dest }

        // Starts enrolment. The shadowed prompt succeeds immediately, so the success dialog is the
        // next thing to wait for.
        activity.onboardingScreen().click(R.id.positive_button)
        activity.confirmSuccess()
        activity.await { activity.onboardingAt() == R.id.provider_auth_beginning_dest }
        // Passing through the provider sign-in start alone is not enough; the stored status must
        // also read enabled.
        assertEquals(true, biometricEnabled())
    }

    /** The account tab of an onboarded user, unlocked with its passcode. */
    private fun accountTab(): MainActivity {
        // An onboarded user named Ada with passcode 246801, opened on the account summary tab of
        // the dashboard.
        Screens.onboarded("Ada", "246801")
        return Screens.dashboard(R.id.account_summary_dest)
    }

    /** The account summary's row that shows [text], once it is there. */
    private fun MainActivity.row(text: String): View {
        // The RecyclerView may not have laid out its children yet, so await retries until one
        // attached child's texts contain text. Until then row stays null, and the !! holds only
        // once await returns. Only attached children are scanned, which is why the class config
        // asks for a 2500dp tall screen.
        var row: View? = null
        await {
            val rows = Screens.dashboardScreen(this).view?.findViewById<RecyclerView>(R.id.recycler_view)
            row = rows?.let { (0 until it.childCount).map(it::getChildAt).firstOrNull { text in Screens.texts(it) } }
            row != null
        }
        return row!!
    }

    private fun MainActivity.biometricSwitch() = row(app.getString(R.string.biometric_sign_in)).findViewById<Switch>(R.id.switch1)

    @Test
    fun theBiometricSwitchAsksForThePasscodeThenTheFingerAndStaysOn() {
        val activity = accountTab()
        assertEquals(false, activity.biometricSwitch().isChecked)
        // Tapping the row, not the switch itself, leads first to passcode confirmation.
        activity.row(app.getString(R.string.biometric_sign_in)).performClick()
        activity.await { Screens.dashboardAt(activity) == R.id.confirm_screen_lock_dest }
        Screens.dashboardScreen(activity).type(R.id.hidden_text_input, "246801")
        activity.await { Screens.dashboardAt(activity) == R.id.update_biometric_dest }

        Screens.dashboardScreen(activity).click(R.id.positive_button)
        activity.confirmSuccess()
        // Back on the account summary, the switch must show on, and the repository must agree.
        activity.await { Screens.dashboardAt(activity) == R.id.account_summary_dest && activity.biometricSwitch().isChecked }
        assertEquals(true, biometricEnabled())
    }

    @Test
    fun backFromTheBiometricScreenAsksForThePasscodeAgain() {
        val activity = accountTab()
        activity.row(app.getString(R.string.biometric_sign_in)).performClick()
        activity.await { Screens.dashboardAt(activity) == R.id.confirm_screen_lock_dest }
        Screens.dashboardScreen(activity).type(R.id.hidden_text_input, "246801")
        activity.await { Screens.dashboardAt(activity) == R.id.update_biometric_dest }

        // Back from the biometric screen must return to confirmation and stay there.
        // Screens.idle(2000) lets pending work run before the second check, so a delayed move away
        // from the confirm screen fails the assertion.
        activity.onBackPressed()
        activity.await { Screens.dashboardAt(activity) == R.id.confirm_screen_lock_dest }
        Screens.idle(2000)
        assertEquals(R.id.confirm_screen_lock_dest, Screens.dashboardAt(activity))
    }

    @Test
    fun changingThePasscodeReplacesTheOldOneAndKeepsBiometricSignIn() {
        val activity = accountTab()
        // Turns biometric sign-in on directly, with a cipher from the configurator and the current
        // passcode, so the test starts with it enabled without going through the prompt.
        TestBackend.runOffMain { // enrolled earlier, as the biometric screens do
            val configurator = BiometricAuthConfigurator(app.screenLockRepository)
            configurator.configureBiometricAuth(androidx.biometric.BiometricPrompt.CryptoObject(configurator.initializeCipherForBiometricEnrollment()), "246801".toCharArray())
        }
        activity.row(app.getString(R.string.update_passcode)).performClick()
        activity.await { Screens.dashboardAt(activity) == R.id.update_passcode_dest }
        val screen = Screens.dashboardScreen(activity)
        val title = screen.requireView().findViewById<TextView>(R.id.title_view)
        // The change takes three entries: the old passcode, which makes the title ask for a new
        // one, then the new passcode twice. After that a confirmation dialog appears, and its
        // positive button applies the change.
        screen.type(R.id.hidden_text_input, "246801")
        activity.await { title.text == app.getString(R.string.new_passcode_title) }
        screen.type(R.id.hidden_text_input, "582039")
        activity.await { title.text == app.getString(R.string.confirm_pin) }
        screen.type(R.id.hidden_text_input, "582039")
        activity.await { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.title_text_view)?.text == app.getString(R.string.update_passcode_confirmation_title) }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positive_button).performClick()

        activity.await { Screens.dashboardAt(activity) == R.id.account_summary_dest && activity.biometricSwitch().isChecked }
        // Only the new passcode verifies afterwards, and biometric sign-in must survive the
        // change.
        assertEquals(true, verifies("582039"))
        assertEquals(false, verifies("246801"))
        assertEquals(true, biometricEnabled())
    }
}
