/*
 * Runs SMARTHealthLinkHandler against ShlHost, an in-process HTTPService that plays the link's
 * manifest server. shlink builds the scanned URL around linkKey. The handler posts to the manifest
 * URL, and ShlHost answers with patientJson encrypted under that same key. The handler decrypts
 * the reply into a CompletedSHL state, which extractContents turns into FHIR contents. A link
 * flagged "P" makes the handler stop before any request and wait. The test then sets
 * SHLinkPasscodeReceived and calls handle again, which sends the passcode.
 */
package org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.smarthealthlink

import android.app.Application
import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.DirectEncrypter
import java.util.Base64
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.bralaren.android.common.http.HTTPService
import org.bralaren.android.common.http.UserAgentService
import org.bralaren.commonhealth.commontrust.barcodescanner.ScannedBarcode
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.BarcodeScannerState
import org.bralaren.commonhealth.commontrust.util.HealthCardContents
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SMARTHealthLinkHandlerTest {
    /** Its query makes the link's base64url text hold an "_". */
    private val manifestUrl = "https://shl.example.org/manifests?id=abc"
    /**
     * 32 bytes, the key size A256GCM needs. The same bytes go into the link as its key and into
     * the host's DirectEncrypter, so the handler can decrypt only if it uses the key taken from
     * the link.
     */
    private val linkKey = ByteArray(32) { (it * 7 + 3).toByte() }
    private val patientJson = """{"resourceType":"Patient","id":"p1"}"""

    /** The SHL host: answers the manifest POST with one embedded, encrypted FHIR file. */
    private inner class ShlHost : HTTPService {
        /**
         * One entry per manifest POST, in call order. The tests check both the count and whether a
         * passcode field was sent.
         */
        val postedBodies = mutableListOf<JSONObject>()

        /**
         * Checks that the handler posts to the link's own URL and records the body. It then
         * encrypts patientJson as a compact JWE with direct key agreement and returns a manifest
         * listing it as the one embedded FHIR file.
         */
        override suspend fun <T> postJsonLogged(requestUrl: String, json: String, headers: Map<String, String>, responseTransformation: (String) -> T): T {
            assertEquals(manifestUrl, requestUrl)
            postedBodies.add(JSONObject(json))
            val jwe = JWEObject(JWEHeader(JWEAlgorithm.DIR, EncryptionMethod.A256GCM), Payload(patientJson))
            jwe.encrypt(DirectEncrypter(linkKey))
            return responseTransformation("""{"files":[{"contentType":"application/fhir+json","embedded":"${jwe.serialize()}"}]}""")
        }

        override suspend fun <T> getRaw(url: String, headers: Map<String, String>?, responseTransformation: (ByteArray) -> T): T = throw AssertionError(url)
        override suspend fun <T> postJson(url: String, json: String, headers: Map<String, String>?, responseTransformation: (String) -> T): T = throw AssertionError(url)
        override suspend fun <T> getString(url: String, headers: Map<String, String>?, responseTransformation: (String) -> T): T = throw AssertionError(url)
    }

    private val userAgent = object : UserAgentService {
        override fun userAgent() = "test"
    }

    /**
     * The link JSON carries the manifest URL, the key as unpadded base64url, the given flag and a
     * label. The whole JSON is then base64url-encoded behind "#shlink:/" in a viewer URL's
     * fragment.
     */
    private fun shlink(flag: String): String {
        val key = Base64.getUrlEncoder().withoutPadding().encodeToString(linkKey)
        val link = """{"url":"$manifestUrl","key":"$key","flag":"$flag","label":"Summary"}"""
        return "https://viewer.example.org/#shlink:/" +
            Base64.getUrlEncoder().withoutPadding().encodeToString(link.toByteArray())
    }

    @Test
    fun aScannedLinkIsFetchedAndDecryptedIntoItsFHIRFile() = runBlocking {
        val host = ShlHost()
        val handler = SMARTHealthLinkHandler(host, userAgent)
        // An empty flag asks for no passcode, so one handle call goes straight through the
        // manifest fetch.
        val barcode = ScannedBarcode.URL(shlink(flag = ""))
        val state = MutableStateFlow<BarcodeScannerState>(BarcodeScannerState.Initial)
        assertTrue(handler.canHandle(barcode))

        handler.handle(barcode, state)

        assertTrue(state.value is BarcodeScannerState.CompletedSHL)
        // Without a passcode flag, the posted manifest body has no passcode field.
        assertFalse(host.postedBodies.single().has("passcode"))
        val contents = handler.extractContents(state.value).single() as HealthCardContents.FHIR
        val file = contents.decryptedSMARTHealthLinkCompletedPayload.manifestJsonObject
        assertEquals("Patient", file["resourceType"]!!.jsonPrimitive.content)
        assertEquals(manifestUrl, contents.decryptedSMARTHealthLinkCompletedPayload.decodedSmartHealthLink.url)
    }

    @Test
    fun aPasscodeProtectedLinkWaitsForThePasscodeAndSendsIt() = runBlocking {
        val host = ShlHost()
        val handler = SMARTHealthLinkHandler(host, userAgent)
        // Flag "P" marks the link as passcode-protected.
        val barcode = ScannedBarcode.URL(shlink(flag = "P"))
        val state = MutableStateFlow<BarcodeScannerState>(BarcodeScannerState.Initial)

        handler.handle(barcode, state)
        // The first call only moves the state to SHLinkPasswordRequired for this barcode; no POST
        // has been made yet.
        assertEquals(BarcodeScannerState.SHLinkPasswordRequired(barcode), state.value)
        assertTrue(host.postedBodies.isEmpty())

        // The test stands in for the user entering a passcode. The handler picks it up from the
        // state on the next handle call.
        state.value = BarcodeScannerState.SHLinkPasscodeReceived(barcode, "4711")
        handler.handle(barcode, state)

        // Exactly one POST was made, after the passcode arrived, and its body carries the passcode
        // as given.
        assertEquals("4711", host.postedBodies.single().getString("passcode"))
        assertTrue(state.value is BarcodeScannerState.CompletedSHL)
    }
}
