package org.bralaren.android.phr.service.ips

import android.app.Application
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.bralaren.android.common.http.DefaultHTTPService
import org.bralaren.android.phr.data.fhir.ips.CreateSHLResponse
import org.bralaren.android.phr.ui.shl.SHLError
import org.hl7.fhir.r4.model.Bundle
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IPSStoreUseCaseTest {

    private val server = MockWebServer().apply { start() }
    private val client = IPSStoreHTTPClient(server.url("/ips").toString().trimEnd('/'), DefaultHTTPService())

    @After
    fun stop() = server.shutdown()

    @Test
    fun storeIPSPostsBundleWithPasscodeAndExpiryAndReturnsTheLink() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"id":"abc","shl":"shlink:/xyz"}"""))
        val bundle = Bundle().apply { id = "ips-1"; type = Bundle.BundleType.DOCUMENT }

        val response = IPSStoreUseCase(client).storeIPS(bundle, "1234", 1_700_000_000_000L)

        assertEquals(CreateSHLResponse("abc", "shlink:/xyz"), response)
        val request = server.takeRequest()
        assertEquals("/ips/create", request.path)
        val body = JSONObject(request.body.readUtf8())
        assertEquals("1234", body.getString("passcode"))
        assertEquals(1_700_000_000L, body.getLong("exp"))
        assertEquals("Bundle", body.getJSONObject("data").getString("resourceType"))
    }

    @Test
    fun storeIPSTurnsAnUnsuccessfulReplyIntoSHLError() = runBlocking {
        server.enqueue(MockResponse().setResponseCode(500).setBody("no"))
        try {
            IPSStoreUseCase(client).storeIPS(Bundle(), "1234", 0L)
            fail("expected an SHLError")
        } catch (e: SHLError.UnsuccessfulRequest) {
        }
    }

    @Test
    fun deleteIPSPostsTheIdAndWrapsFailuresInIPSStoreException() = runBlocking {
        server.enqueue(MockResponse().setBody("{}"))
        assertTrue(IPSStoreDeleteUseCase(client).deleteIPS("abc"))
        val request = server.takeRequest()
        assertEquals("/ips/delete", request.path)
        assertEquals("abc", JSONObject(request.body.readUtf8()).getString("id"))

        server.enqueue(MockResponse().setResponseCode(404))
        try {
            IPSStoreDeleteUseCase(client).deleteIPS("gone")
            fail("expected an IPSStoreException")
        } catch (e: IPSStoreException) {
        }
    }
}
