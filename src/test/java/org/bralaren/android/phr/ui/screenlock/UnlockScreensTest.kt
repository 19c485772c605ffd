/*
 * Tests the lock screen of a user onboarded before each test with passcode 246801, and the
 * dashboard it opens to. Each test starts MainActivity, waits for the screen-lock frame, and uses
 * settle to wait until the dots take clicks. It then writes a whole passcode into the hidden input
 * with one setText. unlocked() packages that path for tests that begin on the dashboard.
 */
package org.bralaren.android.phr.ui.screenlock

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.bralaren.android.phr.MainActivity
import org.bralaren.android.phr.R
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.data.screenlock.ScreenLockAttempt
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.app
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.ui.Screens.settle
import org.bralaren.android.phr.ui.Screens.shown
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date

/** The lock screen of an onboarded user, and the dashboard it unlocks to. */
@RunWith(RobolectricTestRunner::class)
class UnlockScreensTest {
    @Before
    fun onboarded() = Screens.onboarded("Ada", "246801")

    /**
     * The lock fragment's view; the !! fails the test at once if no fragment sits in
     * screen_lock_fragment.
     */
    private fun MainActivity.lockScreen() = supportFragmentManager.findFragmentById(R.id.screen_lock_fragment)!!.requireView()

    private fun MainActivity.enter(passcode: String) =
        lockScreen().findViewById<TextView>(R.id.hidden_text_input).setText(passcode)

    /** The screen takes a passcode once it has set up entry: tapping the dots brings up the keyboard. */
    private fun MainActivity.acceptsPasscode() = lockScreen().findViewById<View>(R.id.dots_container).hasOnClickListeners()

    private fun unlocked(): MainActivity {
        val activity = Screens.start { it.shown(R.id.screen_lock_frame) }
        // A passcode is entered only once the screen shows it is ready, so the entry is not
        // written before the screen handles it.
        settle { activity.acceptsPasscode() }
        activity.enter("246801")
        activity.await { activity.shown(R.id.dashboard_frame) }
        return activity
    }

    @Test
    fun wrongPasscodeIsRefusedAndTheRightOneUnlocksToTheDashboard() {
        val activity = Screens.start { it.shown(R.id.screen_lock_frame) }
        val error = activity.lockScreen().findViewById<TextView>(R.id.error_text_view)
        settle { activity.acceptsPasscode() }
        // Its buttons say what they do (the biometric one shows once biometric sign-in is on).
        assertEquals(listOf("Forgot passcode?", "Sign in with biometrics"),
            listOf(R.id.forgot_pin_button, R.id.use_biometric_button).map { activity.lockScreen().findViewById<TextView>(it).text.toString() })
        assertTrue(activity.lockScreen().findViewById<View>(R.id.forgot_pin_button).isShown)
        activity.enter("135792")
        // The mismatch error must first appear with pin_match_error_text and then hide again,
        // while the lock frame stays shown.
        activity.await { error.visibility == View.VISIBLE && error.text == app.getString(R.string.pin_match_error_text) }
        activity.await { error.visibility == View.GONE }
        assertTrue(activity.shown(R.id.screen_lock_frame))

        activity.enter("246801")
        activity.await { activity.shown(R.id.dashboard_frame) }
    }

    @Test
    fun afterTwentyOneWrongPasscodesEntryIsDisabledForADayAndTheScreenSaysUntilWhen() {
        val database = TestBackend.database()
        TestBackend.runOffMain {
            // Stores 21 failed PIN attempts, all stamped now, directly in the database before the
            // app starts, so the lock screen finds them on launch. The prefix "Passcode entry is
            // disabled. " is 28 characters long, so requiring more than 30 means at least 3 more
            // characters follow. That proves the until-when part is present without fixing its
            // format.
            repeat(21) { database.getScreenLockAttemptDao().insert(ScreenLockAttempt("wrong-$it", Date(), ScreenLockAttempt.LockMethod.PIN, false)) }
        }
        val activity = Screens.start { it.shown(R.id.screen_lock_frame) }
        val error = activity.lockScreen().findViewById<TextView>(R.id.error_text_view)
        activity.await { error.isShown && error.text.startsWith("Passcode entry is disabled. ") && error.text.length > 30 }
        assertTrue(activity.shown(R.id.screen_lock_frame))
    }

    @Test
    fun eachDashboardTabShowsItsGraphsFirstScreen() {
        val activity = unlocked()
        val tabs = activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view_claims)
        val pager = activity.findViewById<ViewPager>(R.id.dashboard_fragment_pager)
        assertEquals(View.VISIBLE, tabs.visibility)
        assertEquals(4, tabs.menu.size())
        // A tab's position in this list is its pager page. For example, selecting
        // claims_browser_dest must move the pager to page 2 and the nav destination to that same
        // id.
        listOf(R.id.main_updates_dest, R.id.browse_data_types_dest, R.id.claims_browser_dest, R.id.account_summary_dest)
            .forEachIndexed { page, tab ->
                tabs.selectedItemId = tab
                activity.await { pager.currentItem == page && Screens.dashboardAt(activity) == tab }
            }
    }

    @Test
    @Config(qualifiers = "h2500dp") // tall enough for every row of the hub
    fun accountSummaryListsTheUsersProfileAndItsAddSourceRowOpensTheProviderSearch() {
        val activity = unlocked()
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view_claims).selectedItemId = R.id.account_summary_dest
        activity.await { Screens.dashboardAt(activity) == R.id.account_summary_dest }
        val rows = Screens.dashboardScreen(activity).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val addSource = app.getString(R.string.provider_auth_add_source_title)
        activity.await { Screens.texts(rows).containsAll(listOf("Ada", addSource)) }

        (0 until rows.childCount).map { rows.getChildAt(it) }.first { addSource in Screens.texts(it) }.performClick()
        activity.await { Screens.dashboardAt(activity) == R.id.provider_auth_beginning_dest }
    }
}
