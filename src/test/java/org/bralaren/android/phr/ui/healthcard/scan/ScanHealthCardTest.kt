/*
 * Runs the scanner view model from the app's factory against a local health-card issuer. Its
 * helper scan feeds each QR text to the model on the main thread and returns the single result of
 * scanVcs. The tests cover a card whose signature checks out and a multi-part card drawn by the
 * app's own QR generator and read back with zxing. They also cover two refusals: a key the issuer
 * does not publish and an issuer that no longer answers. The backend host starts before each test
 * and the issuer closes after it.
 */
package org.bralaren.android.phr.ui.healthcard.scan

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.util.getVmFactory
import org.bralaren.commonhealth.commontrust.barcodescanner.ScannedBarcode
import org.bralaren.commonhealth.commontrust.qrcodegenerator.SMARTHealthCardQRCodeGenerator
import org.bralaren.commonhealth.commontrust.util.HealthCardContents
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential
import kotlin.random.Random
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.healthcards.HealthCardIssuerServer

/**
 * Scanning a SMART Health Card with the scanner view model the app's factory builds: the QR
 * text is decoded and the card's signature checked against the keys its issuer serves; the QR codes
 * the app draws for a card read back into it.
 */
@RunWith(RobolectricTestRunner::class)
class ScanHealthCardTest {
    /**
     * One issuer per test instance; its published keys are those the scanner checks signatures
     * against.
     */
    private val issuer = HealthCardIssuerServer.start()
    /**
     * A minimal collection bundle with one completed immunization; tests enlarge it or have it
     * signed by another issuer.
     */
    private val bundle = """{"resourceType":"Bundle","type":"collection","entry":[{"resource":{"resourceType":"Immunization","status":"completed"}}]}"""

    @Before
    fun host() = TestBackend.startHost()

    @After
    fun stop() = issuer.close()

    /** The image read back by zxing's QR reader, which BaseScannerFragment uses, as the pure barcode it is (camera frames: CameraScanTest). */
    private fun read(qr: Bitmap): String {
        // Each source pixel becomes a 4x4 block, and a 4-pixel white border is added on every
        // side. A 100-pixel image becomes (100 + 8) * 4 = 432 pixels square, leaving white space
        // around the code for the pure-barcode decoder.
        val scale = 4
        val side = (qr.width + 8) * scale
        val pixels = IntArray(side * side) { i ->
            val (x, y) = (i % side) / scale - 4 to (i / side) / scale - 4
            if (x in 0 until qr.width && y in 0 until qr.height) qr.getPixel(x, y) else Color.WHITE
        }
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(side, side, pixels))), mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    /** Hands each QR text to the scanner on the main thread, as the scanner screen does, and checks the cards. */
    private fun scan(vararg qrTexts: String): ValidatorResult {
        TestBackend.server
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val scanner = activity.getVmFactory().create(ScannerViewModel::class.java)
        // The caller blocks off the main thread while the barcodes are handled on the main
        // dispatcher. single throws unless scanVcs yields exactly one result, so all parts must
        // join into one card.
        return TestBackend.runOffMain {
            withContext(Dispatchers.Main) {
                qrTexts.forEach { scanner.handleBarcode(activity, ScannedBarcode.Text(it)) }
                scanner.scanVcs(activity).single()
            }
        }
    }

    @Test
    fun aCardIsAcceptedOnceItsSignatureChecksOutAgainstTheIssuersPublishedKeys() {
        val card = issuer.issueCard(bundle)
        // A one-part card; qrText gives the shc text for it.
        val accepted = scan(HealthCardIssuerServer.qrText(card)) as ValidatorResult.Accepted
        assertEquals(card, (accepted.contents as HealthCardContents.VC).smartHealthCardVerifiableCredential.jwt)
    }

    @Test
    fun theQRCodesTheAppDrawsForALargeCardReadBackIntoTheCard() {
        // 1200 random bytes become 2400 hex characters, enough to need more than one code; the
        // fixed seed gives the same size on every run.
        val note = Random(7).nextBytes(1200).joinToString("") { "%02x".format(it) }
        val card = SMARTHealthCardVerifiableCredential(issuer.issueCard(bundle.replace("\"completed\"", "\"completed\",\"note\":[{\"text\":\"$note\"}]")))
        val images = SMARTHealthCardQRCodeGenerator().toQRCodes(card)
        assertTrue(images.size > 1)

        // The parts are handed over last first, so acceptance shows the scanner orders them by
        // part number, not by arrival.
        val accepted = scan(*images.reversed().map(::read).toTypedArray()) as ValidatorResult.Accepted
        assertEquals(card, (accepted.contents as HealthCardContents.VC).smartHealthCardVerifiableCredential)
    }

    @Test
    fun aCardRefusedWhenSignedWithAKeyItsIssuerDoesNotPublishOrWhenTheIssuerCannotBeReached() {
        // A second issuer signs while naming the first issuer; its key is not among the first
        // issuer's published keys, so the card is Untrusted. The second server is closed right
        // after signing.
        val forged = HealthCardIssuerServer.start().use { it.issueCardAs(issuer.issuer(), bundle) }
        assertEquals(ValidatorResult.Invalid(VerificationFailure.Untrusted), scan(HealthCardIssuerServer.qrText(forged)))

        // This issuer is closed after signing, so its keys cannot be fetched. Only the failure's
        // type is checked, as its details vary.
        val gone = HealthCardIssuerServer.start()
        val card = gone.issueCard(bundle)
        gone.close()
        val failure = (scan(HealthCardIssuerServer.qrText(card)) as ValidatorResult.Invalid).failure
        assertEquals(true, failure is VerificationFailure.Network)
    }
}
