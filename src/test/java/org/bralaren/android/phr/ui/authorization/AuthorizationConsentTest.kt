/*
 * Runs the inter-app authorization flow through a CallingApp helper against a freshly reset
 * repository. The calling app registers, asks for read access to immunizations and gets a launch
 * token that opens AuthorizationActivity. One test consents and checks two things: the result code
 * returned to the caller and the consent row stored for the current user. The other test turns
 * sharing off through remote config and checks the error screen and the BAD_REQUEST answer.
 */
package org.bralaren.android.phr.ui.authorization

import kotlinx.coroutines.flow.first
import org.bralaren.android.common.interapp.AuthorizationError
import org.bralaren.android.common.interapp.InterappResultCode
import org.bralaren.android.common.interapp.UserAuthorizationResponse
import org.bralaren.android.common.interapp.scope.DataType
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.service.interapp.CallingApp
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.uncaughtExceptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A registered app's authorization request, consented to by the user in AuthorizationActivity. */
@RunWith(RobolectricTestRunner::class)
class AuthorizationConsentTest {
    private val app = RuntimeEnvironment.getApplication() as PHRApplication
    private val immunizations = Scope(DataType.ClinicalResource.ImmunizationsResource, Scope.Access.READ, null)
    private val caller = CallingApp(app)

    /**
     * Before each test the host starts and the repository is reset off the main thread; then the
     * user is onboarded and the calling app is registered.
     */
    @Before
    fun onboarded() {
        TestBackend.startHost()
        TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }
        CallingApp.onboard(app)
        caller.register()
    }

    @Test
    @Config(qualifiers = "h2000dp") // tall enough for every row of the consent
    fun theScreenShowsTheAppAndItsScopeAndTheConsentGrantsThatScope() {
        // beginAuthorization returns a pair whose second part carries the launch token under
        // AUTH_LAUNCH_REQUEST_TOKEN.
        val launchToken = caller.beginAuthorization(setOf(immunizations)).second.getString("AUTH_LAUNCH_REQUEST_TOKEN")!!

        val responseCode = caller.consent(launchToken)

        val shown = Screens.texts(caller.consentScreen!!.window.decorView)
        assertTrue("the screen shows $shown", shown.containsAll(listOf("Example client", "Immunizations")))
        assertEquals(InterappResultCode.RESULT_CODE_OK.resultCode, caller.completeAuthorization(responseCode).first)
        val user = TestBackend.runOffMain { app.userRepository.getCurrentUser()!! }
        // first() takes the current list of consents for this user and app, and single() requires
        // exactly one.
        val consent = TestBackend.runOffMain { app.interappRepository.observeAuthorizationConsents(user.identifier, caller.appId).first() }.single()
        assertEquals(UserAuthorizationResponse.consented to setOf(immunizations), consent.userResponse to consent.scopeRequest.scopes)
    }

    @Test
    fun whileSharingIsDisabledTheScreenShowsAnErrorAndAnswersBadRequest() {
        // The support backend's remote config switches inter-app sharing off.
        TestBackend.server.setRemoteConfig("""{"is_interapp_sharing_disabled":true}""")
        // The config is synced into the app and then cleared on the server, so the disabled flag
        // the screen reacts to comes from what the app already synced.
        TestBackend.runOffMain { app.remoteConfigRepository.syncConfig() }
        TestBackend.server.setRemoteConfig(null)
        val launchToken = caller.beginAuthorization(setOf(immunizations)).second.getString("AUTH_LAUNCH_REQUEST_TOKEN")!!
        // Collects exceptions left uncaught from here on; the empty list asserted below shows the
        // error path was handled rather than thrown.
        val thrown = uncaughtExceptions()

        val screen = caller.open(launchToken)

        assertTrue(Screens.settle { app.getString(R.string.authorization_exception_occurred) in Screens.texts(screen.window.decorView) })
        assertTrue(Screens.settle { screen.isFinishing })
        assertEquals(emptyList<Throwable>(), thrown.toList())
        // The caller is answered through a started activity whose data URI carries
        // error=BAD_REQUEST as a query parameter.
        assertEquals(AuthorizationError.BAD_REQUEST.name, shadowOf(screen).nextStartedActivity.data!!.getQueryParameter("error"))
    }
}
