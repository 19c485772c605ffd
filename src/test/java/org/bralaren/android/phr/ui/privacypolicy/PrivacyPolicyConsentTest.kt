/*
 * Covers the privacy-policy consent step for a user onboarded without a stored consent: unlocking
 * with the passcode leads to the consent screen instead of the dashboard. Accepting stores one
 * consent row and opens the dashboard. Declining offers a data export through a chooser and an
 * account removal that deletes the user and returns to welcome. A third test calls the view
 * model's end-of-onboarding transition directly and checks that it records a consent.
 */
package org.bralaren.android.phr.ui.privacypolicy

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import org.bralaren.android.phr.MainActivity
import org.bralaren.android.phr.MainActivityViewModel
import org.bralaren.android.phr.util.getVmFactory
import org.bralaren.android.phr.R
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.app
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.ui.Screens.click
import org.bralaren.android.phr.ui.Screens.onboardingAt
import org.bralaren.android.phr.ui.Screens.onboardingScreen
import org.bralaren.android.phr.ui.Screens.settle
import org.bralaren.android.phr.ui.Screens.shown
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Privacy-policy re-consent of a user with no consent on record, asked when the app unlocks. */
@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyConsentTest {
    /**
     * Runs before each test, so every test starts with the user present but no consent row.
     */
    @Before
    fun onboardedWithoutConsent() = Screens.onboarded("Ada", "246801", consented = false)

    private fun unlockedToConsent(): MainActivity {
        val activity = Screens.start { it.shown(R.id.screen_lock_frame) }
        val lock = activity.supportFragmentManager.findFragmentById(R.id.screen_lock_fragment)!!.requireView()
        // The passcode is typed only after the lock's dots container has its click listeners, the
        // sign that the lock is ready.
        settle { lock.findViewById<View>(R.id.dots_container).hasOnClickListeners() }
        // Setting the hidden input to the passcode given at onboarding unlocks the app.
        lock.findViewById<TextView>(R.id.hidden_text_input).text = "246801"
        activity.await { activity.onboardingAt() == R.id.privacy_policy_consent_dest }
        return activity
    }

    @Test
    fun acceptingStoresTheConsentAndGoesOnToTheDashboard() {
        val activity = unlockedToConsent()
        activity.onboardingScreen().click(R.id.button_accept)
        activity.await { activity.shown(R.id.dashboard_frame) }
        // Repository and DAO calls run off the main thread; exactly one row shows the single
        // accept stored one consent.
        assertEquals(1, TestBackend.runOffMain { app.privacyPolicyConsentDao.countForUser(app.userRepository.getCurrentUser()!!.identifier) })
    }

    @Test
    fun decliningOffersTheExportAndRemovingTheAccountWipesItAndStartsOver() {
        val activity = unlockedToConsent()
        activity.onboardingScreen().click(R.id.button_decline)
        activity.await { activity.onboardingAt() == R.id.privacy_policy_consent_denied_dest }

        activity.onboardingScreen().click(R.id.mPrivacyPolicyConsentDeniedExportDataButton)
        // peekNextStartedActivity leaves the chooser intent queued instead of taking it.
        activity.await { shadowOf(activity).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }

        activity.onboardingScreen().click(R.id.mPrivacyPolicyConsentDeniedRemoveAccountButton)
        activity.await { activity.onboardingAt() == R.id.welcome_dest }
        // After removal no user is current and the dashboard is not shown.
        assertNull(TestBackend.runOffMain { app.userRepository.getCurrentUser() })
        assertFalse(activity.shown(R.id.dashboard_frame))
    }

    @Test
    fun theEndOfOnboardingRecordsTheConsentItsConsentPageTook() {
        val activity = Screens.start { it.shown(R.id.screen_lock_frame) }
        // What the last onboarding screens call (ProviderAuthCompletedFragment, OnboardingCompletedFragment).
        val model = ViewModelProvider(activity, activity.getVmFactory())[MainActivityViewModel::class.java]
        TestBackend.runOffMain { model.transitionFromOnboarding() }
        // The user started with no consent, so the single row can only come from the transition.
        assertEquals(1, TestBackend.runOffMain { app.privacyPolicyConsentDao.countForUser(app.userRepository.getCurrentUser()!!.identifier) })
    }
}
