/*
 * Tests each inter-app request a third-party app can send. A CallingApp signs the request JWTs,
 * and each answer comes back as a pair of result code and bundle. Setup starts the test backend,
 * resets the repository, onboards a user and registers the caller. Each test therefore starts with
 * one current user and a registered caller that is not yet connected, and tests that need a
 * connection call connect first. The tests cover connecting, authorization status, signed data
 * queries through the content provider, closing with a signed nonce, subscriptions, identity
 * tokens and refusal of an app missing from the directory.
 */
package org.bralaren.android.phr.service.interapp

import android.net.Uri
import com.google.crypto.tink.HybridDecrypt
import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.PublicKeySign
import com.google.crypto.tink.subtle.Base64
import com.nimbusds.jose.crypto.ECDSAVerifier
import com.nimbusds.jwt.SignedJWT
import org.bralaren.android.common.interapp.identitytoken.data.models.IdentityToken
import java.util.Date
import kotlinx.coroutines.flow.first
import org.bralaren.android.common.interapp.InterappAction
import org.bralaren.android.common.interapp.dataquery.request.DataQuery
import org.bralaren.android.common.interapp.nonce.NonceJWT
import org.bralaren.android.common.interapp.notification.InterappNotificationType
import org.bralaren.android.common.util.CryptoHelpers
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.InterappResultCode
import org.bralaren.android.common.interapp.scope.DataType
import org.bralaren.android.common.interapp.scope.Scope
import org.bralaren.android.common.interapp.scope.ScopeRequest
import org.bralaren.android.common.interapp.scope.ScopedCodeAllowListEntry
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Inter-app requests of a third-party app, answered through the app's inter-app receiver. */
@RunWith(RobolectricTestRunner::class)
class InterappRequestHandlersTest {
    private val app = RuntimeEnvironment.getApplication() as PHRApplication
    private val immunizations = Scope(DataType.ClinicalResource.ImmunizationsResource, Scope.Access.READ, null)
    private val ok = InterappResultCode.RESULT_CODE_OK.resultCode
    /**
     * JUnit 4 creates a new instance per test, so each test gets a fresh caller.
     */
    private val caller = CallingApp(app)

    @Before
    fun fresh() {
        TestBackend.startHost()
        TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }
        // Creates the current user that later lookups unwrap with !!.
        CallingApp.onboard(app)
        caller.register()
    }

    /**
     * Pairs the error code with the exception class decoded from the bundle, so one assertEquals
     * checks both.
     */
    private fun error(answer: Pair<Int, android.os.Bundle>) =
        InterappResultCode.RESULT_CODE_ERROR.resultCode to InterappException.fromBundle(answer.second).javaClass

    @Test
    fun aRegisteredAppIsAuthorizedAndGetsAConnection() {
        caller.connect(setOf(immunizations))

        val user = TestBackend.runOffMain { app.userRepository.getCurrentUser()!! }
        val connection = TestBackend.runOffMain { app.interappRepository.findConnection(caller.appId, user.identifier) }
        assertEquals(caller.appId, connection?.appId)
        val consents = TestBackend.runOffMain { app.interappRepository.observeAuthorizationConsents(user.identifier, caller.appId).first() }
        // The consents stored for the user and app must match the consent ids held on the
        // connection.
        assertEquals(connection!!.authorizationConsentIdentifiers, consents.map { it.identifier }.toSet())
    }

    @Test
    fun aConnectedAppIsToldItNeedsNoNewAuthorizationForItsScope() {
        caller.connect(setOf(immunizations))

        val answer = caller.send(InterappAction.CHECK_AUTHORIZATION_STATUS_REQUEST, "CONNECTION_JWT" to caller.connectionJwt,
            "CHECK_AUTHORIZATION_STATUS_REQUEST_JWT" to caller.sign { claim("requested_scope", caller.encryptForApp(ScopeRequest(setOf(immunizations)).toJson())) })

        // The answer is "unnecessary" because the requested scope equals the granted one.
        assertEquals(ok to "unnecessary", answer.first to answer.second.getString("AUTHORIZATION_STATUS"))
    }

    @Test
    fun aConnectedAppAskingForCodesOfASystemItWasNotGrantedIsToldToRequestAuthorization() {
        // Builds the immunizations scope with one allow-list entry per system and code pair.
        fun immunizations(vararg codes: Pair<String, String>) =
            immunizations.copy(recordCodeAllowList = codes.map { (system, code) -> ScopedCodeAllowListEntry(system, listOf(code)) })
        val cvx = "http://hl7.org/fhir/sid/cvx" to "208"
        caller.connect(setOf(immunizations(cvx, "http://snomed.info/sct" to "28531000087107")))

        // Asks for the granted cvx code plus a code from a system that was never granted. That one
        // extra system is enough for "shouldRequest".
        val asked = ScopeRequest(setOf(immunizations(cvx, "http://www.whocc.no/atc" to "J07BX03")))
        val answer = caller.send(InterappAction.CHECK_AUTHORIZATION_STATUS_REQUEST, "CONNECTION_JWT" to caller.connectionJwt,
            "CHECK_AUTHORIZATION_STATUS_REQUEST_JWT" to caller.sign { claim("requested_scope", caller.encryptForApp(asked.toJson())) })

        assertEquals(ok to "shouldRequest", answer.first to answer.second.getString("AUTHORIZATION_STATUS"))
    }

    @Test
    fun aConnectedAppsDataQueryIsAnsweredThroughTheProviderWithItsSignedToken() {
        caller.connect(setOf(immunizations))

        val uri = caller.dataQuery(DataType.ClinicalResource.ImmunizationsResource)
        // The count is 0 because this test seeds no provider records. One response log, keyed by
        // the URI's id parameter, is still written.
        val cursor = query(caller.signedToken(uri))

        assertEquals(0, cursor!!.count)
        assertEquals(1, TestBackend.runOffMain { app.logRepository.getDataQueryResponseLogs(Identifier.parse(uri.getQueryParameter("id")!!)) }.size)
    }

    @Test
    fun theProviderRefusesAForeignSignatureAndASecondReadingOfOneQuery() {
        caller.connect(setOf(immunizations))
        val uri = caller.dataQuery(DataType.ClinicalResource.ImmunizationsResource)

        assertThrows(InterappException.BadRequest::class.java) {
            // Signed with a newly generated key instead of the caller's, so the provider throws
            // BadRequest.
            query(caller.signedToken(uri, CryptoHelpers.generateEcdsaKeysetHandle()))
        }
        // The first genuine reading is answered, and the same signed URI read a second time is
        // refused.
        assertNotNull(query(caller.signedToken(uri)))
        assertThrows(InterappException.BadRequest::class.java) { query(caller.signedToken(uri)) }
    }

    private fun close(nonceExpiration: Date) = caller.send(InterappAction.CLOSE_CONNECTION_REQUEST, "CONNECTION_JWT" to caller.connectionJwt,
        "NONCE_JWT" to caller.sign(expiration = nonceExpiration) { claim("nonce", "close-1") })

    private fun connection() = TestBackend.runOffMain {
        app.interappRepository.findConnection(caller.appId, app.userRepository.getCurrentUser()!!.identifier)
    }

    // A provider runs a calling app's query on one of its binder threads.
    private fun query(uri: Uri) = TestBackend.runOffMain { app.contentResolver.query(uri, null, null, null, null) }

    @Test
    fun aConnectedAppClosesItsConnectionAndGetsItsNonceBackSigned() {
        caller.connect(setOf(immunizations))

        // The nonce expires 60 s ahead, so it is still valid.
        val answer = close(Date(System.currentTimeMillis() + 60_000))

        // Checked against this app's package name, the caller's id and chSigningKey. The nonce
        // sent is returned unchanged.
        val nonce = NonceJWT.verifyAndParse(answer.second.getString("NONCE_JWT")!!, app.packageName, caller.appId, caller.chSigningKey)
        assertEquals("close-1", nonce.nonce)
        // A successful close removes the stored connection.
        assertNull(connection())
    }

    @Test
    fun anExpiredNonceOrAForeignSignatureIsRefusedAndChangesNothing() {
        caller.connect(setOf(immunizations))

        // A nonce that expired 60 s ago is refused.
        assertEquals(InterappResultCode.RESULT_CODE_ERROR.resultCode, close(Date(System.currentTimeMillis() - 60_000)).first)
        val check = caller.send(InterappAction.CHECK_AUTHORIZATION_STATUS_REQUEST, "CONNECTION_JWT" to caller.connectionJwt,
            "CHECK_AUTHORIZATION_STATUS_REQUEST_JWT" to caller.sign(CryptoHelpers.generateEcdsaKeysetHandle()) {
                claim("requested_scope", caller.encryptForApp(ScopeRequest(setOf(immunizations)).toJson())) })
        assertEquals(InterappResultCode.RESULT_CODE_ERROR.resultCode, check.first)
        // After both refusals the connection still exists.
        assertNotNull(connection())
    }

    @Test
    fun aConnectedAppSubscribesToNewDataNotifications() {
        caller.connect(setOf(immunizations))
        val newData = InterappNotificationType.NEW_DATA_AVAILABLE.code

        val answer = caller.send(InterappAction.CHANGE_NOTIFICATION_SUBSCRIPTIONS, "CONNECTION_JWT" to caller.connectionJwt,
            "NOTIFICATION_SUBSCRIPTIONS_JWT" to caller.sign { claim("subscriptions", "$newData") })

        // The answer lists exactly the types now subscribed.
        assertEquals(listOf(newData), answer.second.getIntArray("NOTIFICATION_SUBSCRIPTION_TYPES")?.toList())
    }

    @Test
    fun anAppGetsThisAppsIdentityTokenSignedByTheSupportBackend() {
        // Sent with no extras and before any connect, so an identity token needs no connection.
        val answer = caller.send(InterappAction.IDENTITY_TOKEN_REQUEST)

        val token = SignedJWT.parse(answer.second.getString("IDENTITY_TOKEN"))
        // single requires the backend's JWK set to hold exactly one key.
        val backendKey = TestBackend.server.publicJwkSet().keys.single().toECKey()
        assertTrue(token.verify(ECDSAVerifier(backendKey)))
        assertTrue(IdentityToken.fromJwt(token.serialize()).attestationResult.registeredWithAAS)
    }

    @Test
    fun noIdentityTokenIsGivenWhenTheDeviceFailsAttestation() {
        // The server is shared across tests, so finally restores a genuine device even if the
        // assertion fails.
        TestBackend.server.setDeviceGenuine(false)
        try {
            assertEquals(InterappResultCode.RESULT_CODE_ERROR.resultCode, caller.send(InterappAction.IDENTITY_TOKEN_REQUEST).first)
        } finally {
            TestBackend.server.setDeviceGenuine(true)
        }
    }

    @Test
    fun anAppMissingFromTheDirectoryIsRefusedAuthorization() {
        // Built with a package id that setup never registered.
        val stranger = CallingApp(app, "org.example.stranger")

        val answer = stranger.beginAuthorization(setOf(immunizations))

        // The refusal comes back as UnknownError, not a more specific exception class.
        assertEquals(error(answer), InterappResultCode.RESULT_CODE_ERROR.resultCode to InterappException.UnknownError::class.java)
    }
}
