/*
 * Checks two ways MainActivity can start. In the first, a package is installed on the shadow
 * package manager and the locator's root detection is replaced; the test then expects the landing
 * error and a rooted dialog, with neither onboarding nor the lock screen shown after idling. In
 * the second, a provider is put in the support backend's directory and a user is onboarded. The
 * activity is then started with a view intent carrying that provider's id and unlocked, and the
 * dashboard must open the provider's authorization screen with the launch context's provider
 * cleared.
 */
package org.bralaren.android.phr

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import org.bralaren.android.phr.data.rootdetection.DefaultRootDetectionRepository
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.app
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.ui.Screens.shown
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.supportbackend.SupportBackendServer.Directory

/** The start's other ways: a rooted device, and a deep link naming a provider. */
@RunWith(RobolectricTestRunner::class)
class StartPathsTest {
    /**
     * The landing error text, or null while the view is missing or not visible; the rooted test
     * waits for it to become non-null.
     */
    private fun MainActivity.landingError() = findViewById<TextView>(R.id.error_message_text_view)
        ?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    @Test
    fun aRootedDeviceStaysOnLandingWithTheRootedWarning() {
        Screens.freshInstall()
        // The app's own root check (RootBeer), on a device with a root manager installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.topjohnwu.magisk"
            applicationInfo = ApplicationInfo().apply { packageName = "com.topjohnwu.magisk" }
        })
        // Replaced before Screens.start, so the activity reads this repository when it starts.
        ServiceLocatorImpl.instance.setRootDetectionRepository(DefaultRootDetectionRepository(true))

        val activity = Screens.start { it.landingError() != null }

        assertEquals(app.getString(R.string.device_rooted_error), activity.landingError())
        assertTrue(app.getString(R.string.message_rooted_error) in Screens.texts(ShadowDialog.getLatestDialog().window!!.decorView))
        // Gives queued main-looper work time to run, so a delayed move to onboarding or the lock
        // screen would show up in the check that follows.
        Screens.idle(1000)
        assertEquals(false, activity.shown(R.id.onboarding_frame) || activity.shown(R.id.screen_lock_frame))
    }

    @Test
    fun aDeepLinksProviderIsOfferedForAuthorizationOnceAndLeavesTheLaunchContext() {
        // One id shared by the directory entry, the deep link's provider_id parameter and the
        // authorization screen it leads to.
        val provider = "00000000-0000-0000-0000-0000000000d1"
        TestBackend.server.put(Directory.PROVIDERS, providerJson(provider, "Deep Clinic", "https://fhir.example/deep", "SS4"))
        Screens.onboarded("Ada", "246801")
        // The link is the activity's own URI string with the provider id added as a query
        // parameter.
        val link = Uri.parse(app.getString(R.string.main_activity_uri) + "?provider_id=" + provider)

        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup().get()
        activity.await { activity.shown(R.id.screen_lock_frame) }
        val lock = activity.supportFragmentManager.findFragmentById(R.id.screen_lock_fragment)!!.requireView()
        Screens.settle { lock.findViewById<View>(R.id.dots_container).hasOnClickListeners() }
        // Setting the passcode that onboarding chose in the hidden input unlocks the app; no
        // button is tapped.
        lock.findViewById<TextView>(R.id.hidden_text_input).setText("246801")

        // The dashboard's updates tab moves on to the linked provider's authorization screen.
        activity.await { Screens.dashboardAt(activity) == R.id.provider_auth_initial_confirmation_dest }
        activity.await { "Deep Clinic" in Screens.texts(Screens.dashboardScreen(activity).requireView()) }
        // After the provider has been offered, its id is no longer in the launch context.
        assertNull(app.launchContextRepository.launchContext?.providerIdentifier)
    }
}
