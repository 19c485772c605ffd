package org.bralaren.android.phr.onboarding

import com.sun.net.httpserver.HttpServer
import io.sentry.Sentry
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections
import java.util.zip.GZIPInputStream
import org.bralaren.android.phr.MainActivity
import org.bralaren.android.phr.R
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.data.user.PreferenceKey
import org.bralaren.android.phr.data.user.PreferenceValue
import org.bralaren.android.phr.service.SentryWrapper
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.app
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.ui.Screens.click
import org.bralaren.android.phr.ui.Screens.navHost
import org.bralaren.android.phr.ui.Screens.onboardingAt
import org.bralaren.android.phr.ui.Screens.onboardingScreen
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Crash and usage reporting: the app sets Sentry up at its start, pointed here at a loopback
 * server in place of Sentry's, and the onboarding consent's usage event reaches it only once the user agrees.
 */
@RunWith(RobolectricTestRunner::class)
class UsageReportingTest {
    @Before
    fun fresh() = Screens.freshInstall()

    @Test
    fun theConsentsUsageEventPassesTheFilterAsAUxEventOnlyForAUserWhoAgreed() {
        val activity = Screens.start { it.onboardingAt() == R.id.welcome_dest }
        answerConsent(activity, agree = false)
        Sentry.flush(10_000)
        assertTrue(received.none { "CH_UX" in it })

        answerConsent(activity, agree = true)
        activity.await { Sentry.flush(1_000); received.any { "\"CH_UX\"" in it && "CLICK_ONBOARDING_APP_USAGE_TRACKING_ON" in it } }
    }

    /** Answers the onboarding consent screen, agreeing to usage reporting or not, and waits for the choice to be stored. */
    private fun answerConsent(activity: MainActivity, agree: Boolean) {
        activity.navHost(R.id.onboarding_fragment)!!.navController.navigate(R.id.welcome_start)
        activity.await { activity.onboardingAt() == R.id.welcome_page_consent_fragment }
        val consent = activity.onboardingScreen()
        consent.click(R.id.linear_layout_checkbox_tou)
        consent.click(R.id.linear_layout_checkbox_privacy)
        if (agree) consent.click(R.id.linear_layout_checkbox_ux_reporting)
        consent.click(R.id.positive_button)
        val choice = if (agree) PreferenceValue.YES else PreferenceValue.NO
        TestBackend.await { app.preferenceRepository.getPreference(PreferenceKey.UXReportingConsent)?.takeIf { it == choice } }
        activity.await { activity.onboardingAt() == R.id.welcome_page_start_dest }
    }

    companion object {
        /** What the SDK posts to the loopback server (its envelopes, unzipped). */
        private val received: MutableList<String> = Collections.synchronizedList(mutableListOf())
        private val sentry = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { exchange ->
                val body = if (exchange.requestHeaders.getFirst("Content-Encoding") == "gzip") GZIPInputStream(exchange.requestBody) else exchange.requestBody
                received += body.readBytes().toString(Charsets.UTF_8)
                exchange.sendResponseHeaders(200, -1)
                exchange.close()
            }
        }

        /** Set before the app's first start in this process, which sets Sentry up once. */
        @JvmStatic
        @BeforeClass
        fun pointSentryAtTheLoopbackServer() {
            sentry.start()
            System.setProperty(SentryWrapper.SENTRY_DSN_PROPERTY, "http://key@${sentry.address.address.hostAddress}:${sentry.address.port}/1")
        }

        @JvmStatic
        @AfterClass
        fun stop() {
            System.clearProperty(SentryWrapper.SENTRY_DSN_PROPERTY)
            sentry.stop(0)
        }
    }
}
