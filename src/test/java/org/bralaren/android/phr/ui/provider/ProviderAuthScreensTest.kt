/*
 * Walks the provider authorization screens against a local FHIR server and authorization server.
 * The authorize extension navigates to the initial confirmation, presses Add, catches the browser
 * intent and completes sign-in through it, then waits for the success screen. It takes the
 * destination reader and the current-screen reader as lambdas, so the same path serves the
 * onboarding graph and the dashboard graph. The second test follows Continue back to the account
 * tab. After a later sync, it checks that the provider detail shows the patient as the server now
 * holds it.
 */
package org.bralaren.android.phr.ui.provider

import android.content.Intent
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.work.WorkManager
import org.bralaren.android.phr.MainActivity
import org.bralaren.android.phr.R
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.provider.ProviderStandIns
import org.bralaren.android.phr.provider.ShadowBrowserSelector
import org.bralaren.android.phr.worker.datafetch.FetchWorker
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.app
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.ui.Screens.click
import org.bralaren.android.phr.ui.Screens.navHost
import org.bralaren.android.phr.ui.Screens.onboardingAt
import org.bralaren.android.phr.ui.Screens.onboardingScreen
import org.bralaren.android.phr.ui.Screens.settle
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

/** Authorizing a provider from its screens, with the test as the user in the browser. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBrowserSelector::class], instrumentedPackages = ["net.openid.appauth"])
class ProviderAuthScreensTest {
    /** From the initial confirmation of the provider, Add and the sign-in in the browser, up to the success screen. */
    private fun MainActivity.authorize(userId: Identifier<User>, onboarding: Boolean, at: () -> Int?, screen: () -> Fragment) {
        // Provider, user and onboarding flag travel as string arguments; navigation starts from
        // whichever screen is current.
        NavHostFragment.findNavController(screen()).navigate(R.id.select_provider_to_provider_auth_initial_confirmation,
            bundleOf("providerId" to "${ProviderStandIns.providerId}", "userId" to "$userId", "isOnboarding" to onboarding))
        await { at() == R.id.provider_auth_initial_confirmation_dest }
        val add = screen().requireView().findViewById<View>(R.id.positive_button)
        // Add is pressed only once its click listener is set.
        settle { add.hasOnClickListeners() }
        add.performClick()
        var browser: Intent? = null
        // nextStartedActivity removes the intent from the queue, so it is kept in browser and the
        // next check ends the wait on it.
        await { browser != null || shadowOf(this).nextStartedActivity?.also { browser = it } != null }
        ProviderStandIns.signInInBrowser(app, browser!!)
        await { at() == R.id.provider_auth_successful_dest }
    }

    @Test
    fun addingTheProviderAuthorizesItAndTheSuccessScreenShowsItsPatient() {
        Screens.freshInstall()
        // The server holds one patient, pat-1, and sign-in is set for that patient, so the success
        // screen can show its name.
        ProviderStandIns.r4.clear().put("""{"resourceType":"Patient","id":"pat-1","name":[{"family":"Lovelace","given":["Ada"]}],"birthDate":"1815-12-10"}""")
        val userId = ProviderStandIns.providerAndUser(app)
        ProviderStandIns.auth.signIn("pat-1")
        ProviderStandIns.installBrowser(app)

        val activity = Screens.start { it.onboardingAt() == R.id.welcome_dest }
        activity.authorize(userId, true, { activity.onboardingAt() }) { activity.onboardingScreen() }
        // The success screen shows both the provider's name and the patient's full name.
        activity.await { Screens.texts(activity.onboardingScreen().requireView()).containsAll(listOf("Loopback SS4", "Ada Lovelace")) }
    }

    @Test
    @Config(qualifiers = "h2500dp") // the account tab's provider rows lie below its profile
    fun continueLeadsBackToTheAccountTabWhoseProviderDetailShowsTheFetchedPatientAndLastTransfer() {
        Screens.freshInstall()
        ProviderStandIns.r4.clear().put(ProviderStandIns.PATIENT)
        val userId = ProviderStandIns.providerAndUser(app, onboard = true)
        ProviderStandIns.auth.signIn("pat-1")
        ProviderStandIns.installBrowser(app)

        val activity = ProviderStandIns.unlockedDashboard(app, userId)
        activity.authorize(userId, false, { Screens.dashboardAt(activity) }) { Screens.dashboardScreen(activity) }
        // A double tap on Continue leads back once.
        Screens.dashboardScreen(activity).apply { click(R.id.positive_button); click(R.id.positive_button) }
        activity.await { Screens.dashboardAt(activity) == R.id.account_summary_dest }
        Screens.idle()
        val back = NavHostFragment.findNavController(Screens.dashboardScreen(activity)).previousBackStackEntry
        // The entry below the account summary must not be another account summary, which a second
        // navigation would have stacked.
        assertNotEquals(R.id.account_summary_dest, back?.destination?.id)

        // The app's own fetch after the authorization ends first, so it cannot store the patient as it was.
        val fetch = FetchWorker.buildWorkName(ProviderStandIns.providerId, userId)
        // Waits until the unique fetch work for this provider and user exists and every run of it
        // has finished; takeIf yields null until then.
        TestBackend.await { WorkManager.getInstance(app).getWorkInfosForUniqueWork(fetch).get().takeIf { it.isNotEmpty() && it.all { w -> w.state.isFinished } } }
        // The records fetched after the authorization hold the patient as the provider has it now.
        ProviderStandIns.r4.put("""{"resourceType":"Patient","id":"pat-1","name":[{"family":"King","given":["Augusta"]}],"birthDate":"1815-12-10"}""")
        // The patient is renamed on the server before this sync, so the detail shows the new name
        // only if it reflects this sync.
        ProviderStandIns.sync(app, userId)
        val detail = ProviderStandIns.openDetail(activity)
        // The birth date is matched in the locale's medium date format.
        val born = LocalDate.of(1815, 12, 10).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
        activity.await { Screens.texts(detail).containsAll(listOf("Augusta King", born, app.getString(R.string.last_transfer))) }
    }
}
