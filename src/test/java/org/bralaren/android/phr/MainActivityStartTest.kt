package org.bralaren.android.phr

import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's start (J01, J02) as the manifest joins it: PHRApplication, then MainActivity, against the
 * support backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    private val backend = TestBackend.server

    @After
    fun wipe() {
        backend.setRemoteConfig(null)
        TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }
    }

    private fun startAndSettle(until: (MainActivity) -> Boolean): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 20_000
        while (!until(activity) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }
        return activity
    }

    private fun MainActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun MainActivity.error() = findViewById<TextView?>(R.id.error_message_text_view)?.text?.toString()

    @Test
    fun freshInstallMovesFromLandingToOnboarding() {
        backend.setDeviceGenuine(true)
        val activity = startAndSettle { it.shown(R.id.onboarding_frame) }
        assertEquals(true, activity.shown(R.id.onboarding_frame))
        assertEquals(false, activity.shown(R.id.landing_frame))
    }

    @Test
    fun startStopsAtLandingWhenTheDeviceIsNotAttestedOrTheAppIsTooOld() {
        backend.setDeviceGenuine(false)
        var activity = startAndSettle { !it.error().isNullOrEmpty() }
        assertEquals(activity.getString(R.string.google_play_services_update_required_error), activity.error())

        backend.setDeviceGenuine(true)
        backend.setRemoteConfig("""{"android_min_app_version":"99.0.0","android_min_sdk_version":"1.0.0"}""")
        activity = startAndSettle { !it.error().isNullOrEmpty() }
        assertEquals(activity.getString(R.string.common_health_update_required_error), activity.error())
    }
}
