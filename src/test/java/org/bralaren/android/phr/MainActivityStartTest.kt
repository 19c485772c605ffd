package org.bralaren.android.phr

import android.os.Looper
import android.view.View
import org.bralaren.android.phr.data.rootdetection.DefaultRootDetectionRepository
import org.junit.Assert.assertEquals
import org.junit.Before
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

    @Before
    fun fresh() {
        TestBackend.startHost()
        TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }
        // RootBeer finds su on this Linux host; the device here is taken as one that is not rooted.
        ServiceLocatorImpl.instance.setRootDetectionRepository(DefaultRootDetectionRepository(false))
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

    @Test
    fun freshInstallMovesFromLandingToOnboarding() {
        val activity = startAndSettle { it.shown(R.id.onboarding_frame) }
        assertEquals(true, activity.shown(R.id.onboarding_frame))
        assertEquals(false, activity.shown(R.id.landing_frame))
    }
}
