/*
 * Drives sign-out end to end under Robolectric. The @Before step installs fresh, authorizes a user
 * whose provider serves one condition, consents and locks the app, and checks that records and
 * read data groups now exist. Each test then signs out by its own route: the account screen's
 * remove dialog, or the lock screen's forgot-passcode dialog. The shared
 * assertSignedOutToOnboarding check waits for onboarding's welcome destination, then checks that
 * no current user remains, that biometrics read as off and that no read data groups are left.
 */
package org.bralaren.android.phr

import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.provider.ProviderStandIns
import org.bralaren.android.phr.provider.ShadowBrowserSelector
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.app
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.ui.Screens.onboardingAt
import org.bralaren.android.phr.ui.Screens.settle
import org.bralaren.android.phr.ui.Screens.shown
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Sign out from the account screen and from the lock screen: every store wiped, and onboarding from its start. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBrowserSelector::class], instrumentedPackages = ["net.openid.appauth"])
class SignOutTest {
    private lateinit var user: Identifier<User>

    /** An onboarded user (passcode 135792) with a record fetched from the provider, the app locked. */
    @Before
    fun onboardedWithARecord() {
        Screens.freshInstall()
        user = ProviderStandIns.authorizedUser(app, ProviderStandIns.condition("c1", "2020-01-01"), host = false)
        ProviderStandIns.consentedAndLocked(app, user)
        // Precondition: the sync stored at least one record and the read data groups are
        // non-empty, so the empty checks after sign-out show a wipe and not an empty start.
        assertNotEquals(0, TestBackend.runOffMain { app.fhirRecordsDataSourceRepository.getRecordIdentifiers(user, true) }.size)
        assertNotEquals(listOf<Any>(), readGroups())
    }

    /** The read data groups, through which the user's records are stored and read. */
    private fun readGroups() = TestBackend.runOffMain { app.dataGroupRepository.getAllReadDataGroups() }

    /**
     * Called on the activity after the sign-out tap. The await holds until onboarding reaches its
     * welcome destination, so the stores are read only once navigation has arrived there.
     */
    private fun MainActivity.assertSignedOutToOnboarding() {
        await { onboardingAt() == R.id.welcome_dest }
        assertNull(TestBackend.runOffMain { app.userRepository.getCurrentUser() })
        // What the app asks to know whether a passcode is set (PasscodeSetChecker).
        assertFalse(TestBackend.runOffMain { app.screenLockRepository.isBiometricsEnabled() })
        // The same read as the @Before check, which after sign-out must give an empty list.
        assertEquals(listOf<Any>(), readGroups())
    }

    @Test
    @Config(qualifiers = "h2500dp") // tall enough for every row of the account screen
    fun removingTheAccountFromTheAccountScreenSignsOut() {
        // Unlocks with the passcode that @Before set, and opens the dashboard on the account
        // summary.
        val activity = Screens.dashboard(R.id.account_summary_dest, "135792")
        val rows = Screens.dashboardScreen(activity).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val remove = app.getString(R.string.account_summary_remove_account)
        // Waits until the remove-account row is bound. The next line searches only the recycler
        // view's attached children, so the row must be laid out by then.
        activity.await { remove in Screens.texts(rows) }
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { remove in Screens.texts(it) }.performClick()
        activity.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        activity.assertSignedOutToOnboarding()
    }

    @Test
    fun resettingAForgottenPasscodeOnTheLockScreenSignsOut() {
        // The lock frame shows on start because @Before left the app locked.
        val activity = Screens.start { it.shown(R.id.screen_lock_frame) }
        val lock = activity.supportFragmentManager.findFragmentById(R.id.screen_lock_fragment)!!.requireView()
        // A click listener on the dots container is taken as the sign that the lock fragment is
        // ready for input.
        settle { lock.findViewById<View>(R.id.dots_container).hasOnClickListeners() }
        lock.findViewById<View>(R.id.forgot_pin_button).performClick()
        activity.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        // In this dialog, the reset is confirmed through the view with id negative_button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.negative_button).performClick()
        activity.assertSignedOutToOnboarding()
    }
}
