/*
 * Runs AppAttestationServiceClient against a MockWebServer whose dispatcher answers by path:
 * attestation nonce and completion, sign-in, a two-page provider directory, and a remote config
 * that fails with an HTML 503 page. One test checks that a single directory fetch attests, signs
 * in, follows the next link and sends the bearer token on both pages. The other checks that the
 * error page ends fetchRemoteConfig with its status.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.bralaren.android.common.supportserviceclients.ServiceCallback
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.providerJson

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppAttestationServiceClientTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server and an empty
     * header list.
     */
    private val server = MockWebServer()
    /**
     * The Authorization header of each directory page request, or null where none was sent, in
     * arrival order.
     */
    private val listingAuthorizations = mutableListOf<String?>()

    private fun provider(identifier: String) = providerJson(identifier, "Provider $identifier", "https://fhir.example/$identifier", "dstu2")

    @Before
    fun startBackend() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // A null path is treated as "" and so gets the 404.
                val path = request.path ?: ""
                return when {
                    path == "/attestation/nonce" -> json("""{"nonce_jwt":"nonce"}""")
                    path == "/attestation/complete" -> json("""{"attest_jwt":"attestation"}""")
                    path == "/auth/token" -> json("""{"access_token":"access","refresh_token":"refresh"}""")
                    // startsWith is needed because the path includes the query string, as in
                    // "/providers?page=2".
                    path.startsWith("/providers") -> {
                        listingAuthorizations += request.getHeader("Authorization")
                        if (request.requestUrl?.queryParameter("page") == "2") {
                            json("""{"count":2,"next":null,"previous":null,"results":[${provider("b")}]}""")
                        } else {
                            // next is an absolute URL on this server, so the client's follow-up
                            // request comes back to this dispatcher; count is 2 across two pages
                            // of one result each.
                            val next = server.url("/providers?page=2")
                            json("""{"count":2,"next":"$next","previous":null,"results":[${provider("a")}]}""")
                        }
                    }
                    // The body is HTML, not JSON, with status 503.
                    path == "/remote-config" -> MockResponse().setResponseCode(503).setHeader("Content-Type", "text/html")
                        .setBody("<html><body>Service Unavailable</body></html>")
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        // The server starts after its dispatcher is set and before any test builds a client from
        // server.url.
        server.start()
    }

    @After
    fun stopBackend() {
        server.shutdown()
    }

    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    @Test
    fun providerDirectoryIsReadAcrossPagesAfterAttestingAndSigningIn() {
        val client = AppAttestationServiceClient(
            RuntimeEnvironment.getApplication(),
            server.url("/").toString(),
            "api-key"
        )

        // One call drives the whole sequence, as the assertions below show.
        val providers = TestBackend.runOffMain { client.fetchDataProviders(null) }

        assertEquals(listOf("a", "b"), providers.map { it.identifier })
        // Both page requests carry the access_token "access" from /auth/token as a bearer token.
        assertEquals(listOf("Bearer access", "Bearer access"), listingAuthorizations)
        assertTrue(AppAttestationServiceClient.isAttested(RuntimeEnvironment.getApplication()))
    }

    @Test
    fun anErrorPageInPlaceOfTheRemoteConfigEndsTheCallWithItsStatus() {
        val client = AppAttestationServiceClient(RuntimeEnvironment.getApplication(), server.url("/").toString(), "api-key")

        // The call runs on IO, and runCatching turns its failure into a Result, so the timeout
        // below can give up instead of blocking the test forever.
        val call = GlobalScope.async(Dispatchers.IO) { runCatching { client.fetchRemoteConfig() } }
        val result = runBlocking { withTimeoutOrNull(20_000) { call.await() } }

        assertNotNull("the call still waits for its answer", result)
        // A success, or a failure of another type, fails this cast and so the test.
        assertEquals(503, (result!!.exceptionOrNull() as ServiceCallback.ServiceCallbackError.UnsuccessfulRequest).statusCode)
    }
}
