/*
 * Stores a one-entry IPS bundle through IPSStoreUseCase on a local SHL server, then opens the
 * returned link through the scanner's flow in Screens.openLink. The server's base URL is put into
 * a system property before the remote repository is fetched, and the property is cleared after
 * each test. The tests cover a correct passcode, a wrong one, an expired link, a deletion, a
 * repeated delete and a store where nothing listens.
 */
package org.bralaren.android.phr.service.ips

import kotlinx.serialization.json.jsonPrimitive
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.common.http.DefaultHTTPService
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.ui.Screens.openLink
import org.bralaren.android.phr.ui.shl.SHLError
import org.bralaren.android.phr.ui.healthcard.scan.ValidatorResult
import org.bralaren.android.phr.ui.healthcard.scan.VerificationFailure
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.BarcodeScannerException
import org.bralaren.commonhealth.commontrust.util.HealthCardContents
import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.Patient
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.shl.ShlServer

/**
 * An IPS summary stored as a SMART Health Link on the store the ips.store.url setting names,
 * and the link read back by the app's scanner: passcode and expiry honoured; delete.
 */
@RunWith(RobolectricTestRunner::class)
class IPSStoreUseCaseTest {
    /**
     * Property initializers run in declaration order, so the URL property is already set here when
     * `remote` below asks the service locator for the repository.
     */
    private val store = ShlServer.start().also { System.setProperty(ServiceLocatorImpl.IPS_STORE_URL_PROPERTY, it.baseUrl()) }
    private val remote = ServiceLocatorImpl.instance.getIpsStoreRemoteRepository()
    /**
     * The payload is a document bundle holding one Patient with family name Doe, which the first
     * test looks for after decryption.
     */
    private val ips = Bundle().apply {
        id = "ips-1"
        type = Bundle.BundleType.DOCUMENT
        addEntry().resource = Patient().apply { id = "p1"; addName().family = "Doe" }
    }

    @Before
    fun host() = TestBackend.startHost()

    @After
    fun stop() {
        store.close()
        System.clearProperty(ServiceLocatorImpl.IPS_STORE_URL_PROPERTY)
    }

    /**
     * Stores the bundle with passcode 1234 and an expiry relative to now, running off the main
     * thread through TestBackend; a negative argument such as -60_000 gives a link that expired a
     * minute ago.
     */
    private fun store(expiresInMillis: Long) =
        TestBackend.runOffMain { IPSStoreUseCase(remote).storeIPS(ips, "1234", System.currentTimeMillis() + expiresInMillis) }

    @Test
    fun anIPSStoredWithAPasscodeComesBackAsALinkThatOpensToTheBundle() {
        val link = store(expiresInMillis = 3_600_000)
        assertTrue(link.smartHealthLink.startsWith("shlink:/"))

        val accepted = openLink(link.smartHealthLink, "1234") as ValidatorResult.Accepted
        // This is the decrypted payload's JSON; the family name is read by cutting out the text
        // between "family":" and the next quote.
        val bundle = (accepted.contents as HealthCardContents.FHIR).decryptedSMARTHealthLinkCompletedPayload.manifestJsonObject
        assertEquals("Bundle", bundle["resourceType"]!!.jsonPrimitive.content)
        assertEquals("Doe", bundle.toString().substringAfter("\"family\":\"").substringBefore("\""))
    }

    @Test
    fun aWrongPasscodeOrAnExpiredOrDeletedLinkIsRefused() {
        val link = store(expiresInMillis = 3_600_000)
        // A wrong passcode surfaces as a thrown SHLProbablyExpired from the scanner, not as a
        // validator result.
        try {
            openLink(link.smartHealthLink, "4321")
            fail("a wrong passcode opened the link")
        } catch (expected: BarcodeScannerException.SHLProbablyExpired) {
        }

        // A link that has already expired comes back as an Invalid result with the Expired
        // failure, not as an exception.
        assertEquals(ValidatorResult.Invalid(VerificationFailure.Expired), openLink(store(expiresInMillis = -60_000).smartHealthLink, "1234"))

        assertEquals(true, TestBackend.runOffMain { IPSStoreDeleteUseCase(remote).deleteIPS(link.id) })
        try {
            openLink(link.smartHealthLink, "1234")
            fail("a deleted link opened")
        } catch (expected: BarcodeScannerException.SHLProbablyExpired) {
        }
        // A second delete of the same id must raise IPSStoreException instead of returning a
        // result.
        try {
            TestBackend.runOffMain { IPSStoreDeleteUseCase(remote).deleteIPS(link.id) }
            fail("a deleted link was deleted again")
        } catch (expected: IPSStoreException) {
        }
    }

    @Test
    fun aStoreThatCannotBeReachedIsReportedAsAConnectionError() {
        // The client is built from this server's URL before the server is closed, so the request
        // goes to a port where nothing listens.
        val gone = ShlServer.start()
        val client = IPSStoreHTTPClient(gone.baseUrl(), DefaultHTTPService())
        gone.close()
        try {
            TestBackend.runOffMain { IPSStoreUseCase(client).storeIPS(ips, "1234", System.currentTimeMillis() + 60_000) }
            fail("an IPS was stored nowhere")
        } catch (expected: SHLError.ConnectionError) {
        }
    }
}
