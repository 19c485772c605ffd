package org.bralaren.android.phr.ui

import android.os.Looper
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import org.bralaren.android.common.time.clocksync.DefaultRemoteClockSyncService
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.domain.user.UpdateUserUseCase
import org.bralaren.android.phr.selectprovider.SyncDataProvidersUseCase
import java.util.Date
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import org.bralaren.android.phr.MainActivity
import org.bralaren.android.phr.R
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.onboardUser
import org.bralaren.android.phr.util.getVmFactory
import org.bralaren.android.phr.awaitValue
import org.bralaren.android.phr.ui.shl.RequestIPSFromAPIUseCase
import org.bralaren.android.phr.data.rootdetection.DefaultRootDetectionRepository
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/**
 * Drives the app's screens as MainActivity shows them: a fresh install on a device that is not rooted,
 * whose clock the app has synced against the NTP stand-in.
 */
object Screens {
    val app get() = RuntimeEnvironment.getApplication() as PHRApplication

    fun freshInstall() {
        TestBackend.server.setDeviceGenuine(true)
        TestBackend.startHost()
        TestBackend.runOffMain {
            ServiceLocatorImpl.instance.resetRepository()
            // The device's clock, synced by the app's clock sync service against the stand-in.
            DefaultRemoteClockSyncService(app, object : DefaultRemoteClockSyncService.ConfigProvider {
                override suspend fun getConfig() = DefaultRemoteClockSyncService.Config(2, TestBackend.NTP_HOST, TestBackend.NTP_HOST, 2000)
            }).sync()
        }
        // RootBeer finds su on this Linux host; the device here is taken as one that is not rooted.
        ServiceLocatorImpl.instance.setRootDetectionRepository(DefaultRootDetectionRepository(false))
        // The device is online.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    }

    /** A user as onboarding creates one. */
    fun createUser(givenName: String) = TestBackend.runOffMain {
        UpdateUserUseCase(app.userRepository).updateUser(User(Identifier.createRandom(), givenName, null, null, null, Date(), null, true, true))
    }

    /**
     * An install whose user has onboarded: user, data groups and screen lock made by onboarding's own use cases,
     * and the privacy-policy consent that onboarding's end records (unless [consented] is false).
     */
    fun onboarded(givenName: String, passcode: String, consented: Boolean = true) {
        freshInstall()
        val user = onboardUser(app, User(Identifier.createRandom(), givenName, null, null, null, Date(), null, true, true), passcode)
        if (consented) TestBackend.runOffMain {
            app.privacyPolicyConsentDao.insert(org.bralaren.android.phr.data.user.PrivacyPolicyConsent(user.identifier, Date()))
        }
        // The app has talked to the support backend (and so attested the device) since its install.
        TestBackend.runOffMain { SyncDataProvidersUseCase(app.smartDataProviderRepository, app.logRepository)(Date(), System.currentTimeMillis()) }
        // The app locks when it goes to the background.
        app.screenLockRepository.lock()
    }

    fun start(until: (MainActivity) -> Boolean): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle { until(it) } }

    /** Waits for the screen to show what is expected; on failure says what the window shows. */
    fun MainActivity.await(expected: () -> Boolean) =
        assertTrue("the screen shows ${texts(window.decorView)}", settle(expected))

    /** Runs the main looper until the condition holds (or 60 s pass); returns the condition. */
    fun settle(until: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 60_000
        while (!until() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }
        return until()
    }

    /** Lets the main looper run for a while, as the screen's animations and coroutines do. */
    fun idle(ms: Long = 600) = repeat((ms / 200).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        Thread.sleep(20)
    }

    fun MainActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    fun MainActivity.navHost(id: Int) = supportFragmentManager.findFragmentById(id) as NavHostFragment?

    fun MainActivity.onboardingAt() = navHost(org.bralaren.android.phr.R.id.onboarding_fragment)?.shownAt()

    /** The destination the graph is at, once its screen is up. */
    private fun NavHostFragment.shownAt(): Int? {
        val destination = navController.currentDestination as? FragmentNavigator.Destination ?: return null
        val screen = childFragmentManager.primaryNavigationFragment
        return destination.id.takeIf { screen?.javaClass?.name == destination.className && screen.isResumed }
    }

    /** The screen the onboarding graph shows now. */
    fun MainActivity.onboardingScreen(): Fragment =
        navHost(org.bralaren.android.phr.R.id.onboarding_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    /** The screen the dashboard's current tab shows (FragmentPagerAdapter tags each page by pager id and position). */
    fun dashboardScreen(activity: MainActivity): Fragment = dashboardHost(activity)!!.childFragmentManager.primaryNavigationFragment!!

    fun dashboardAt(activity: MainActivity) = dashboardHost(activity)?.shownAt()

    private fun dashboardHost(activity: MainActivity): NavHostFragment? {
        val pager = activity.findViewById<ViewPager>(org.bralaren.android.phr.R.id.dashboard_fragment_pager)
        return activity.supportFragmentManager.findFragmentByTag("android:switcher:${pager.id}:${pager.currentItem}") as NavHostFragment?
    }

    /** Every text a view tree shows. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    /** Whether the screen of the dashboard's current tab shows each of [text]. */
    fun MainActivity.screenShows(vararg text: String) = texts(dashboardScreen(this).requireView()).let { shown ->
        text.all { t -> shown.any { it.contains(t) } }
    }

    /** Taps the row (of the screen's list) or view that shows [text]. */
    fun MainActivity.tap(text: String) {
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        var view = find(dashboardScreen(this).requireView())!!
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    /** MainActivity started on the lock screen, unlocked with [passcode] as the user types it, at the dashboard's [tab]. */
    fun dashboard(tab: Int, passcode: String = "246801"): MainActivity {
        val activity = start { it.shown(R.id.screen_lock_frame) }
        val lock = activity.supportFragmentManager.findFragmentById(R.id.screen_lock_fragment)!!.requireView()
        settle { lock.findViewById<View>(R.id.dots_container).hasOnClickListeners() }
        lock.findViewById<TextView>(R.id.hidden_text_input).text = passcode
        activity.await { activity.shown(R.id.dashboard_frame) }
        activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_nav_view_claims).selectedItemId = tab
        activity.await { dashboardAt(activity) == tab }
        return activity
    }

    /** The unlocked dashboard's records tab, moved on to the graph's add-card screen (no screen navigates to the wallet). */
    fun addCardScreen(): MainActivity {
        val activity = dashboard(R.id.browse_data_types_dest)
        androidx.navigation.fragment.NavHostFragment.findNavController(dashboardScreen(activity)).navigate(R.id.wallet_add_card_dest)
        activity.await { dashboardAt(activity) == R.id.wallet_add_card_dest }
        return activity
    }

    /** Accepts the card that the confirm screen shows, back at the records tab; the user's stored cards, as their JWS. */
    fun acceptShownCard(activity: MainActivity): List<String?> {
        activity.await { dashboardAt(activity) == R.id.wallet_confirm_add_health_card_dest }
        val confirm = dashboardScreen(activity).requireView()
        activity.await { confirm.findViewById<View>(R.id.shc_card).visibility == View.VISIBLE }
        confirm.findViewById<View>(R.id.accept_button).performClick()
        activity.await { dashboardAt(activity) == R.id.browse_data_types_dest }
        val user = TestBackend.runOffMain { app.userRepository.getCurrentUser()!! }.identifier
        val cards = app.healthCardsDataSourceRepository
        return TestBackend.runOffMain { cards.getHealthCardIds(user).map { cards.getVerifiableCredentialJws(user, it) } }
    }

    fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

    fun Fragment.type(id: Int, text: String) = requireView().findViewById<EditText>(id).setText(text)

    /** Opens a SMART Health Link as the scanner screen does: asked for the passcode, it feeds the link back with it. */
    fun openLink(shl: String, passcode: String): org.bralaren.android.phr.ui.healthcard.scan.ValidatorResult {
        TestBackend.server
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).get()
        val scanner = activity.getVmFactory().create(org.bralaren.android.phr.ui.healthcard.scan.ScannerViewModel::class.java)
        return TestBackend.runOffMain {
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                val barcode = org.bralaren.commonhealth.commontrust.barcodescanner.ScannedBarcode.URL(shl)
                scanner.handleBarcode(activity, barcode)
                scanner.sendEvent(org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.BarcodeScannerState.SHLinkPasscodeReceived(barcode, passcode))
                scanner.handleBarcode(activity, barcode)
                scanner.scanVcs(activity).single()
            }
        }
    }

    /** A SMART Health Link of the user's IPS with passcode 1234, made as the IPS screen makes it. */
    fun createLink(title: String, expiresAt: Long) = Robolectric.buildActivity(android.app.Activity::class.java).setup().get().getVmFactory()
        .create(org.bralaren.android.phr.ui.shl.IpsViewModel::class.java).run {
            prepareIpsRequest(RequestIPSFromAPIUseCase.ResourceTypes.values().toList(), title, "1234", expiresAt)
            (requestIps(app).awaitValue { it is RequestIPSFromAPIUseCase.IpsState.Success || it is RequestIPSFromAPIUseCase.IpsState.Failure }
                as RequestIPSFromAPIUseCase.IpsState.Success).response
        }
}
