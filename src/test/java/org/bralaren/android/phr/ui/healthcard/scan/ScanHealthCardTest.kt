package org.bralaren.android.phr.ui.healthcard.scan

import android.app.Activity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.util.getVmFactory
import org.bralaren.commonhealth.commontrust.barcodescanner.ScannedBarcode
import org.bralaren.commonhealth.commontrust.util.HealthCardContents
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.healthcards.HealthCardIssuerServer

/**
 * Scanning a SMART Health Card (J39) with the scanner view model the app's factory builds: the QR
 * text is decoded and the card's signature checked against the keys its issuer serves.
 */
@RunWith(RobolectricTestRunner::class)
class ScanHealthCardTest {
    private val issuer = HealthCardIssuerServer.start()
    private val bundle = """{"resourceType":"Bundle","type":"collection","entry":[{"resource":{"resourceType":"Immunization","status":"completed"}}]}"""

    @Before
    fun host() = TestBackend.startHost()

    @After
    fun stop() = issuer.close()

    /** Hands each QR text to the scanner on the main thread, as the scanner screen does, and checks the cards. */
    private fun scan(qrText: String): ValidatorResult {
        TestBackend.server
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val scanner = activity.getVmFactory().create(ScannerViewModel::class.java)
        return TestBackend.runOffMain {
            withContext(Dispatchers.Main) {
                scanner.handleBarcode(activity, ScannedBarcode.Text(qrText))
                scanner.scanVcs(activity).single()
            }
        }
    }

    @Test
    fun aCardIsAcceptedOnceItsSignatureChecksOutAgainstTheIssuersPublishedKeys() {
        val card = issuer.issueCard(bundle)
        val accepted = scan(HealthCardIssuerServer.qrText(card)) as ValidatorResult.Accepted
        assertEquals(card, (accepted.contents as HealthCardContents.VC).smartHealthCardVerifiableCredential.jwt)
    }

    @Test
    fun aCardRefusedWhenSignedWithAKeyItsIssuerDoesNotPublishOrWhenTheIssuerCannotBeReached() {
        val forged = HealthCardIssuerServer.start().use { it.issueCardAs(issuer.issuer(), bundle) }
        assertEquals(ValidatorResult.Invalid(VerificationFailure.Untrusted), scan(HealthCardIssuerServer.qrText(forged)))

        val gone = HealthCardIssuerServer.start()
        val card = gone.issueCard(bundle)
        gone.close()
        val failure = (scan(HealthCardIssuerServer.qrText(card)) as ValidatorResult.Invalid).failure
        assertEquals(true, failure is VerificationFailure.Network)
    }
}
