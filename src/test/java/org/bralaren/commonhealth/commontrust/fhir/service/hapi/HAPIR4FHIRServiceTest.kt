/*
 * Runs HAPIR4FHIRService against loopback stubs: a SmartAuthServer with a user signed in as "p1",
 * and an R4 FhirServer that trusts it. signIn takes an authorization code from the authorize
 * redirect, exchanges it for tokens over plain OkHttp, and loads the result into an AppAuth
 * AuthState. The test wraps that state in an AuthStateHolder with the token's patient id. It then
 * fetches the patient and its Observations through a DataSourceGateway pointed at the FHIR stub.
 */
package org.bralaren.commonhealth.commontrust.fhir.service.hapi

import android.net.Uri
import ca.uhn.fhir.context.FhirVersionEnum
import java.util.Date
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.NoClientAuthentication
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.bralaren.android.common.connection.OKHTTPConnectionSpecs
import org.bralaren.android.common.http.DefaultHTTPService
import org.bralaren.android.phr.TestBackend
import org.bralaren.commonhealth.commontrust.auth.AuthStateHolder
import org.bralaren.commonhealth.commontrust.fhir.context.FHIRContextFactory
import org.bralaren.commonhealth.commontrust.models.DataSourceGateway
import org.bralaren.commonhealth.commontrust.models.QueryParameters
import org.json.JSONObject
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.provider.FhirServer
import stubs.provider.SmartAuthServer

/** The FHIR gateway client against the provider stand-ins: a patient read and a search paged through, on a token held by the auth classes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HAPIR4FHIRServiceTest {
    private val auth = SmartAuthServer.start().signIn("p1")
    /**
     * With a page size of 2, the three Observations of p1 come back as a page of 2 and a page of
     * 1. The search must follow the next page to find o3.
     */
    private val fhir = FhirServer.start(FhirVersionEnum.R4, auth).setPageSize(2)
    /**
     * baseUri is the stub server's address. The other fields only need to be valid enough to build
     * the gateway.
     */
    private val gateway = DataSourceGateway(
        identifier = "gateway", name = "Loopback R4", clientId = "client", baseUri = fhir.baseUrl(), scope = "launch/patient",
        gatewayType = "SS4", consentMessage = "", created = Date(), modified = Date(), authenticationAllowed = true,
        enforceCertPinning = false, isPublicClient = true, passiveMinRefreshIntervalInSeconds = 0, activeMinRefreshIntervalInSeconds = 0
    )

    /** The user's sign-in as a browser does it: the authorize redirect's code, exchanged for tokens. */
    private fun signIn(): Pair<AuthState, String> {
        val redirect = "org.bralaren.android.phr://oauth2redirect"
        // Redirects are not followed, so the authorize response's Location header can be read; it
        // carries the code.
        val http = OkHttpClient.Builder().followRedirects(false).build()
        val location = http.newCall(Request.Builder().url(Uri.parse(auth.authorizeUrl()).buildUpon()
            .appendQueryParameter("response_type", "code").appendQueryParameter("client_id", "client")
            .appendQueryParameter("redirect_uri", redirect).appendQueryParameter("state", "s").build().toString()).build())
            .execute().use { it.header("Location")!! }
        // The same authorize and token endpoints serve both the code exchange and the AuthState
        // built from it.
        val configuration = AuthorizationServiceConfiguration(Uri.parse(auth.authorizeUrl()), Uri.parse(auth.tokenUrl()))
        val request = TokenRequest.Builder(configuration, "client").setGrantType("authorization_code")
            .setAuthorizationCode(Uri.parse(location).getQueryParameter("code")).setRedirectUri(Uri.parse(redirect)).build()
        val json = http.newCall(Request.Builder().url(auth.tokenUrl()).post(FormBody.Builder().apply {
            // The TokenRequest's parameters are sent as a form body. client_id is added by hand
            // because the body carries no other client authentication.
            request.requestParameters.forEach { (name, value) -> add(name, value) }
            add("client_id", "client")
        }.build()).build()).execute().use { it.body!!.string() }
        // Passing null as the error records the token response as a success, so the state holds
        // the new access token.
        val state = AuthState(configuration).apply { update(TokenResponse.Builder(request).fromResponseJsonString(json).build(), null) }
        // The token response's patient field gives the id the holder passes on for the patient
        // read.
        return state to JSONObject(json).getString("patient")
    }

    @Test
    fun fetchesThePatientAndPagesThroughItsObservations() {
        // A second patient exists so the patient read has to pick p1 rather than the only patient
        // present.
        fhir.put("""{"resourceType":"Patient","id":"p1"}""").put("""{"resourceType":"Patient","id":"p2"}""")
        for (i in 1..3) fhir.put("""{"resourceType":"Observation","id":"o$i","status":"final","code":{"text":"c"},"subject":{"reference":"Patient/p1"}}""")
        // o9 belongs to p2. The expected list leaving it out shows the search is limited to the
        // signed-in patient.
        fhir.put("""{"resourceType":"Observation","id":"o9","status":"final","code":{"text":"c"},"subject":{"reference":"Patient/p2"}}""")
        val (state, patientId) = signIn()
        val holder = AuthStateHolder(state, AuthorizationService(RuntimeEnvironment.getApplication()), patientId) { NoClientAuthentication.INSTANCE }
        val service = HAPIR4FHIRService(FHIRContextFactory(OKHTTPConnectionSpecs.connectionSpecs(), true, null), DefaultHTTPService())

        // Both fetches run in TestBackend.runOffMain. The 15-second timeout makes a stalled
        // request fail the test instead of hanging it.
        val (patient, observations) = TestBackend.runOffMain {
            withTimeout(15_000) {
                service.fetchPatientResource(gateway, holder) to
                    service.fetchResources(gateway, holder, QueryParameters("Observation", true, null, null, null), null)
            }
        }
        assertEquals("p1", patient.resourceId)
        // All three of p1's Observations arrive, across both pages, in id order.
        assertEquals(listOf("o1", "o2", "o3"), observations.map { it.resourceId })
    }
}
