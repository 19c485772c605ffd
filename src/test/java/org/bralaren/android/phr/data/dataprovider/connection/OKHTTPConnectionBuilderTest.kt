/*
 * Runs a JDK HttpServer on a free loopback port. Its /token handler echoes the request method, the
 * Content-Type header and the body as text/plain, answering 400 when the body is empty and 200
 * otherwise. Each test opens a URL-connection-style object through a builder that allows
 * cleartext. It checks that method, headers and body reach the server and that status, headers and
 * body come back: on the input stream for 200 and on the error stream for 400. The last test sends
 * the same request through the commontrust builder with a host allow-list interceptor.
 */
package org.bralaren.android.phr.data.dataprovider.connection

import android.net.Uri
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Date
import okhttp3.CertificatePinner
import okhttp3.ConnectionSpec
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OKHTTPConnectionBuilderTest {
    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        // Port 0 asks the system for a free port, which the tests read back from
        // server.address.port.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/token") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            // getFirst gives null for a missing header, which prints as the text null in the
            // reply.
            val reply = "${exchange.requestMethod} ${exchange.requestHeaders.getFirst("Content-Type")} $body"
                .toByteArray()
            exchange.responseHeaders.add("Content-Type", "text/plain")
            // The status depends only on the body, so a request that writes nothing gets 400.
            exchange.sendResponseHeaders(if (body.isEmpty()) 400 else 200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    /**
     * Pinning is off and certPins is empty, matching a server that speaks plain HTTP.
     */
    private fun provider() = DataProvider(
        identifier = Identifier.createRandom(), name = "Test", description = null, logoUri = null,
        clientId = "client", baseURI = "http://127.0.0.1:${server.address.port}", scope = "launch",
        providerTypeString = "SS4", privacyPolicyUri = null, consentMessage = null, disclaimerTitle = null,
        disclaimerText = null, createdDate = Date(), modifiedDate = Date(), isVisible = true,
        isAuthenticationAllowed = true, isDeactivated = false, isClearData = false, invalidateBeforeDate = null,
        clearDataBeforeDate = null, isEnforceCertPinning = false, certPins = emptyList(), isPublicClient = true,
        minActiveAllowedRefreshIntervalSeconds = 0, minPassiveAllowedRefreshIntervalSeconds = 0
    )

    /**
     * OkHttp only sends http URLs when ConnectionSpec.CLEARTEXT is among the specs.
     */
    private fun open() = OKHTTPConnectionBuilderFactory(listOf(ConnectionSpec.CLEARTEXT), strictHostCheckingEnabled = false)
        .createConnectionBuilder(provider())
        .openConnection(Uri.parse("http://127.0.0.1:${server.address.port}/token"))

    @Test
    fun formPostTravelsThroughTheProvidersClient() {
        val connection = open()
        connection.requestMethod = "POST"
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        // doOutput allows the body to be written, and the non-empty body makes the server answer
        // 200.
        connection.doOutput = true
        connection.outputStream.use { it.write("grant_type=authorization_code".toByteArray()) }

        assertEquals(200, connection.responseCode)
        assertEquals("text/plain", connection.getHeaderField("Content-Type"))
        val reply = connection.inputStream.readBytes().toString(Charsets.UTF_8)
        assertEquals("POST application/x-www-form-urlencoded grant_type=authorization_code", reply)
    }

    @Test
    fun errorStatusGivesTheBodyOnTheErrorStream() {
        val connection = open()
        connection.requestMethod = "POST"

        // Nothing is written, so the echoed body is empty and the server answers 400.
        assertEquals(400, connection.responseCode)
        // The reply is "POST null " with a trailing space: the method, a missing Content-Type
        // printed as null, and an empty body.
        assertEquals("POST null ", connection.errorStream.readBytes().toString(Charsets.UTF_8))
    }

    @Test
    fun commonTrustBuilderOpensThroughTheClientItIsGiven() {
        val connection = org.bralaren.commonhealth.commontrust.connection.OKHTTPConnectionBuilder(
            listOf(ConnectionSpec.CLEARTEXT), CertificatePinner.DEFAULT,
            listOf(org.bralaren.commonhealth.commontrust.connection.OKHTTPAllowedHostsInterceptor(setOf("127.0.0.1")))
        ).openConnection(Uri.parse("http://127.0.0.1:${server.address.port}/token"))
        connection.requestMethod = "POST"
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        // Unlike the first test, doOutput is not set here, and the assertions still expect the
        // body to arrive.
        connection.outputStream.use { it.write("grant_type=authorization_code".toByteArray()) }

        assertEquals(200, connection.responseCode)
        assertEquals("POST application/x-www-form-urlencoded grant_type=authorization_code",
            connection.inputStream.readBytes().toString(Charsets.UTF_8))
    }
}
