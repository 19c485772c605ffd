/*
 * Taps through MainActivity's onboarding navigation graph under Robolectric and checks where each
 * step lands. Each test starts from Screens.freshInstall() with an activity waiting at the welcome
 * destination; the two lock tests navigate straight to the lock screen instead of paging through.
 * Screen actions are followed by await on a destination or a view's state, because navigation and
 * view-model work finish asynchronously. The lock tests check that one passcode entered twice
 * stores the lock and creates the user and groups, and that a common passcode raises a dialog
 * while a mismatched confirmation stays on the screen.
 */
package org.bralaren.android.phr.onboarding

import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.bralaren.android.phr.R
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.app
import org.bralaren.android.phr.ui.Screens.click
import org.bralaren.android.phr.ui.Screens.navHost
import org.bralaren.android.phr.ui.Screens.onboardingAt
import org.bralaren.android.phr.ui.Screens.onboardingScreen
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.ui.Screens.settle
import org.bralaren.android.phr.ui.Screens.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog
import android.hardware.biometrics.BiometricManager

/** Onboarding and creating the screen lock, tapped through MainActivity's onboarding graph. */
@RunWith(RobolectricTestRunner::class)
class OnboardingScreensTest {
    @Before
    fun fresh() = Screens.freshInstall()

    @Test
    fun welcomePagesAndConsentLeadToScreenLockSetup() {
        val activity = Screens.start { it.onboardingAt() == R.id.welcome_dest }
        // One next tap per carousel page, with the looper idled between taps so each transition
        // completes.
        repeat(WelcomeCarouselContentType.values().size) {
            activity.onboardingScreen().click(R.id.next_button)
            Screens.idle()
        }
        activity.await { activity.onboardingAt() == R.id.welcome_page_consent_fragment }

        val consent = activity.onboardingScreen()
        // Each box has its label and a description under it; the privacy and terms descriptions link to their policies.
        val texts = listOf(R.id.checkbox_privacy, R.id.privacy_description, R.id.checkbox_tou, R.id.tou_description, R.id.checkbox_ux_reporting, R.id.ux_reporting_description)
            .map { consent.requireView().findViewById<TextView>(it).text }
        assertTrue(texts.all { it.isNotBlank() })
        // Each of the two descriptions must carry exactly one URLSpan (single() fails otherwise),
        // whose url is its policy's string resource.
        assertEquals(listOf(app.getString(R.string.ch_privacy_policy_url), app.getString(R.string.ch_tos_url)),
            listOf(texts[1], texts[3]).map { (it as Spanned).getSpans(0, it.length, URLSpan::class.java).single().url })
        val next = consent.requireView().findViewById<Button>(R.id.positive_button)
        // With only the terms box ticked the button stays disabled. It enables once privacy is
        // ticked too, while usage reporting stays unticked.
        consent.click(R.id.linear_layout_checkbox_tou)
        assertFalse(next.isEnabled)
        consent.click(R.id.linear_layout_checkbox_privacy)
        assertTrue(next.isEnabled)
        next.performClick()
        activity.await { activity.onboardingAt() == R.id.welcome_page_start_dest }

        activity.onboardingScreen().click(R.id.positive_button)
        activity.await { activity.onboardingAt() == R.id.create_lock_screen_dest }
    }

    @Test
    fun passcodeTypedTwiceSetsTheLockCreatesUserAndGroupsThenOffersBiometrics() {
        // Makes biometric authentication available, so the flow can reach the biometrics offer
        // after the lock is set.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        val activity = Screens.start { it.onboardingAt() == R.id.welcome_dest }
        // Navigates straight to the lock screen instead of paging through welcome and consent.
        activity.navHost(R.id.onboarding_fragment)!!.navController.navigate(R.id.welcome_to_create_lock_screen_dest)
        activity.await { activity.onboardingAt() == R.id.create_lock_screen_dest }

        val lock = activity.onboardingScreen()
        lock.type(R.id.hidden_text_input, "246801")
        val title = lock.requireView().findViewById<TextView>(R.id.title_view)
        // The title changing to confirm_pin shows that the first entry was accepted.
        activity.await { title.text == app.getString(R.string.confirm_pin) }
        lock.type(R.id.hidden_text_input, "246801")
        // Reaching the biometrics destination means the confirmation matched the first entry.
        activity.await { activity.onboardingAt() == R.id.enable_biometric_auth_dest }

        TestBackend.runOffMain {
            // The stored passcode verifies, and a current user with write and read groups now
            // exists.
            assertTrue(app.screenLockRepository.verifyPasscode("246801".toCharArray()))
            val user = app.userRepository.getCurrentUser()!!
            assertNotNull(app.dataGroupManager.getWriteDataGroupIdentifier())
            assertNotNull(app.dataGroupManager.getReadDataGroupIdentifier(user.identifier))
        }
    }

    @Test
    fun aCommonPasscodeIsQueriedAndAMismatchedConfirmationIsNotSaved() {
        val activity = Screens.start { it.onboardingAt() == R.id.welcome_dest }
        activity.navHost(R.id.onboarding_fragment)!!.navController.navigate(R.id.welcome_to_create_lock_screen_dest)
        activity.await { activity.onboardingAt() == R.id.create_lock_screen_dest }
        val lock = activity.onboardingScreen()
        val title = lock.requireView().findViewById<TextView>(R.id.title_view)
        val error = lock.requireView().findViewById<TextView>(R.id.error_text_view)

        // A common passcode raises the insecure-PIN dialog instead of moving on to confirmation.
        lock.type(R.id.hidden_text_input, "123456")
        activity.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.screen_lock_insecure_pin_alert_title), dialog.findViewById<TextView>(R.id.title_text_view).text.toString())
        // The negative button dismisses the query, and the empty input shows a new passcode can be
        // typed.
        dialog.findViewById<View>(R.id.negative_button).performClick()
        activity.await { lock.requireView().findViewById<TextView>(R.id.hidden_text_input).text.isEmpty() }

        lock.type(R.id.hidden_text_input, "246801")
        activity.await { title.text == app.getString(R.string.confirm_pin) }
        // Differs from the first entry only in its last digit.
        lock.type(R.id.hidden_text_input, "246802")
        activity.await { error.visibility == View.VISIBLE }
        // Lets pending work run, so the destination check below sees the final state.
        Screens.idle()
        assertEquals(R.id.create_lock_screen_dest, activity.onboardingAt())
        assertFalse(TestBackend.runOffMain { app.screenLockRepository.isBiometricsEnabled() }) // the repository's "has a screen lock"
    }
}
