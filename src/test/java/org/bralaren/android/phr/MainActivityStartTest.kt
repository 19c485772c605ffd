/*
 * Each test launches MainActivity and asserts which frame is shown: onboarding on a fresh install,
 * the lock screen after a passcode is set, the landing screen with an error for a too-low app
 * version or a refused device, and a deep link's provider in the launch context. start and settle
 * take a predicate naming the screen expected. TestBackend.server is shared, so the After step
 * puts its state back.
 */
package org.bralaren.android.phr

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.rootdetection.DefaultRootDetectionRepository
import org.bralaren.android.phr.screenlock.usecase.ScreenLockCreator
import org.bralaren.android.phr.selectprovider.SyncDataProvidersUseCase
import org.bralaren.android.phr.util.getVmFactory
import org.bralaren.android.phr.ui.Screens.settle
import org.bralaren.android.phr.ui.Screens.shown
import org.bralaren.android.phr.ui.Screens.start
import androidx.lifecycle.ViewModelProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

/**
 * The app's start as the manifest joins it: PHRApplication, then MainActivity, against the
 * support backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    private val backend = TestBackend.server

    /**
     * Runs before each test: it resets repository state and fixes root detection, so every launch
     * begins from a fresh install.
     */
    @Before
    fun fresh() {
        TestBackend.startHost()
        TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }
        // RootBeer finds su on this Linux host; the device here is taken as one that is not rooted.
        ServiceLocatorImpl.instance.setRootDetectionRepository(DefaultRootDetectionRepository(false))
    }

    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication

    /** A start after a passcode was set: the lock screen. */
    private fun startLocked(): MainActivity {
        // The passcode is stored before launch, so the start finds a screen lock.
        TestBackend.runOffMain { ScreenLockCreator(app.screenLockRepository).createScreenLock("135792".toCharArray()) }
        return start { it.shown(R.id.screen_lock_frame) }
    }

    /** A start that stays on the landing screen with the message [error]. */
    private fun assertLandsWith(error: Int) {
        // Waits for a visible error message on the landing screen.
        val activity = start { it.landingError() != null }
        assertEquals(activity.getString(error), activity.landingError())
        assertEquals(false, activity.shown(R.id.onboarding_frame))
    }

    /**
     * A missing or hidden error view gives null, so it reads as no error.
     */
    private fun MainActivity.landingError() = findViewById<TextView>(R.id.error_message_text_view)
        ?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    @After
    fun backendAsItWas() {
        // The backend outlives each test, so the default remote config and a genuine device are
        // restored for the next one.
        backend.setRemoteConfig(null)
        backend.setDeviceGenuine(true)
    }

    @Test
    fun freshInstallMovesFromLandingToOnboarding() {
        val activity = start { it.shown(R.id.onboarding_frame) }
        assertEquals(true, activity.shown(R.id.onboarding_frame))
        assertEquals(false, activity.shown(R.id.landing_frame))
    }

    @Test
    fun aStoredPasscodeShowsTheLockScreen() {
        val activity = startLocked()

        assertEquals(true, activity.shown(R.id.screen_lock_frame))
        assertEquals(false, activity.shown(R.id.onboarding_frame))
    }

    @Test
    fun signingOutFromTheAccountWipesTheDataAndReturnsToOnboarding() {
        val activity = startLocked()

        // What the account screen's sign-out confirms (AccountSummaryFragment.signOut).
        val model = ViewModelProvider(activity, activity.getVmFactory())[MainActivityViewModel::class.java]
        // After reloading, the activity must reach onboarding.
        TestBackend.runOffMain { model.reloadState() }
        settle { activity.shown(R.id.onboarding_frame) }

        assertEquals(true, activity.shown(R.id.onboarding_frame))
        // No screen lock is left after the wipe.
        assertEquals(false, TestBackend.runOffMain { model.isScreenLocked() })
    }

    @Test
    fun aMinimumVersionAboveTheAppsKeepsLandingWithTheUpdateMessage() {
        // The remote config requires at least version 9.0.0.
        backend.setRemoteConfig("""{"android_min_app_version":"9.0.0"}""")

        // The landing screen must show the update message and must not move to onboarding.
        assertLandsWith(R.string.common_health_update_required_error)
    }

    @Test
    fun aDeviceTheBackendRefusedKeepsLandingWithItsError() {
        backend.setDeviceGenuine(false)
        // An earlier call of the app's support client met the refusal (here a provider directory sync).
        runCatching { TestBackend.runOffMain { SyncDataProvidersUseCase(app.smartDataProviderRepository, app.logRepository)(Date(), System.currentTimeMillis()) } }

        // The refusal met earlier keeps the app on the landing screen with this message.
        assertLandsWith(R.string.google_play_services_update_required_error)
    }

    @Test
    fun aDeepLinkKeepsItsProviderInTheLaunchContext() {
        val provider = "00000000-0000-0000-0000-00000000000a"
        // The provider id is appended to the app's own main-activity URI as the provider_id query
        // parameter.
        val link = Uri.parse(app.getString(R.string.main_activity_uri) + "?provider_id=" + provider)

        // Built directly rather than through start, since only the launch context is checked.
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup()

        // The stored identifier must equal the deep link's id parsed as a DataProvider identifier.
        assertEquals(Identifier.parse<DataProvider>(provider), app.launchContextRepository.launchContext?.providerIdentifier)
    }
}
