package org.bralaren.android.phr.service.interapp

import org.bralaren.android.common.interapp.InterappAction
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.InterappResultCode
import org.bralaren.android.common.interapp.scope.DataType
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.common.interapp.scope.ScopeRequest
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Inter-app requests of a third-party app, answered through the app's inter-app receiver (J46 to J49). */
@RunWith(RobolectricTestRunner::class)
class InterappRequestHandlersTest {
    private val app = RuntimeEnvironment.getApplication() as PHRApplication
    private val immunizations = Scope(DataType.ClinicalResource.ImmunizationsResource, Scope.Access.READ, null)
    private val ok = InterappResultCode.RESULT_CODE_OK.resultCode
    private val caller = CallingApp(app)

    @Before
    fun fresh() {
        TestBackend.startHost()
        TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }
        CallingApp.onboard(app)
        caller.register()
    }

    private fun error(answer: Pair<Int, android.os.Bundle>) =
        InterappResultCode.RESULT_CODE_ERROR.resultCode to InterappException.fromBundle(answer.second).javaClass

    @Test
    fun aRegisteredAppIsAuthorizedAndGetsAConnection() {
        caller.connect(setOf(immunizations))

        val user = TestBackend.runOffMain { app.userRepository.getCurrentUser()!! }
        val connection = TestBackend.runOffMain { app.interappRepository.findConnection(caller.appId, user.identifier) }
        assertEquals(caller.appId, connection?.appId)
    }

    @Test
    fun aConnectedAppIsToldItNeedsNoNewAuthorizationForItsScope() {
        caller.connect(setOf(immunizations))

        val answer = caller.send(InterappAction.CHECK_AUTHORIZATION_STATUS_REQUEST, "CONNECTION_JWT" to caller.connectionJwt,
            "CHECK_AUTHORIZATION_STATUS_REQUEST_JWT" to caller.sign { claim("requested_scope", caller.encryptForApp(ScopeRequest(setOf(immunizations)).toJson())) })

        assertEquals(ok to "unnecessary", answer.first to answer.second.getString("AUTHORIZATION_STATUS"))
    }

    @Test
    fun anAppMissingFromTheDirectoryIsRefusedAuthorization() {
        val stranger = CallingApp(app, "org.example.stranger")

        val answer = stranger.beginAuthorization(setOf(immunizations))

        assertEquals(error(answer), InterappResultCode.RESULT_CODE_ERROR.resultCode to InterappException.UnknownError::class.java)
    }
}
