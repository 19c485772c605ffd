package org.bralaren.android.phr.ui.provider

import android.content.Intent
import android.view.View
import androidx.core.os.bundleOf
import org.bralaren.android.phr.R
import org.bralaren.android.phr.provider.ProviderStandIns
import org.bralaren.android.phr.provider.ShadowBrowserSelector
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.app
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.ui.Screens.navHost
import org.bralaren.android.phr.ui.Screens.onboardingAt
import org.bralaren.android.phr.ui.Screens.onboardingScreen
import org.bralaren.android.phr.ui.Screens.settle
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Authorizing a provider from its screens (J15), with the test as the user in the browser. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBrowserSelector::class], instrumentedPackages = ["net.openid.appauth"])
class ProviderAuthScreensTest {
    @Test
    fun addingTheProviderAuthorizesItAndTheSuccessScreenShowsItsPatient() {
        Screens.freshInstall()
        ProviderStandIns.r4.clear().put("""{"resourceType":"Patient","id":"pat-1","name":[{"family":"Lovelace","given":["Ada"]}],"birthDate":"1815-12-10"}""")
        val userId = ProviderStandIns.providerAndUser(app)
        ProviderStandIns.auth.signIn("pat-1")
        ProviderStandIns.installBrowser(app)

        val activity = Screens.start { it.onboardingAt() == R.id.welcome_dest }
        activity.navHost(R.id.onboarding_fragment)!!.navController.navigate(R.id.select_provider_to_provider_auth_initial_confirmation,
            bundleOf("providerId" to "${ProviderStandIns.providerId}", "userId" to "$userId", "isOnboarding" to true))
        activity.await { activity.onboardingAt() == R.id.provider_auth_initial_confirmation_dest }
        val add = activity.onboardingScreen().requireView().findViewById<View>(R.id.positive_button)
        settle { add.hasOnClickListeners() }
        add.performClick()
        var browser: Intent? = null
        activity.await { browser != null || shadowOf(activity).nextStartedActivity?.also { browser = it } != null }
        ProviderStandIns.signInInBrowser(app, browser!!)

        activity.await { activity.onboardingAt() == R.id.provider_auth_successful_dest }
        activity.await { Screens.texts(activity.onboardingScreen().requireView()).containsAll(listOf("Loopback SS4", "Ada Lovelace")) }
    }
}
