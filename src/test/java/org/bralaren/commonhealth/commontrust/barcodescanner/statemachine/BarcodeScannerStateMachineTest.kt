/*
 * Drives BarcodeScannerStateMachine, built with a SMARTHealthCardHandler, on text made by
 * SMARTHealthCardQRCodeGenerator. Data goes from a signed card to generated payloads, then through
 * handleBarcode as scanned text, and back out through loadHealthContents. One test uses a short
 * card that fits in a single code. Another uses a long card spread over several codes and scanned
 * in reverse. A third checks that malformed text is refused and leaves the machine where it
 * started. Each test builds its own machine.
 */
package org.bralaren.commonhealth.commontrust.barcodescanner.statemachine

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.bralaren.commonhealth.commontrust.barcodescanner.ScannedBarcode
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.smarthealthcard.SMARTHealthCardHandler
import org.bralaren.commonhealth.commontrust.qrcodegenerator.SMARTHealthCardQRCodeGenerator
import org.bralaren.commonhealth.commontrust.util.HealthCardContents
import org.bralaren.commonhealth.commontrust.util.JWSNumericEncodingHelper
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential
import org.bralaren.commonhealth.commontrust.verifiablecredentials.TestHealthCards
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import kotlin.random.Random
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BarcodeScannerStateMachineTest {
    /**
     * A fresh P-256 signing key. JUnit makes a new test instance for each test method, so each
     * test signs with its own key.
     */
    private val key = TestHealthCards.newIssuerKey()

    @Test
    fun scanningTheQRCodeOfACardGivesTheCardBack() = runBlocking {
        val card = SMARTHealthCardVerifiableCredential(TestHealthCards.signedCard(key))
        val generator = SMARTHealthCardQRCodeGenerator()
        val payloads = generator.toPayloads(card)
        // The default short card fits in one payload, and toQRCodes gives the same count as
        // toPayloads.
        assertEquals(1, payloads.size)
        assertEquals(1, generator.toQRCodes(card).size)

        val machine = BarcodeScannerStateMachine(listOf(SMARTHealthCardHandler()))
        machine.handleBarcode(ScannedBarcode.Text(payloads.single()))

        assertTrue(machine.isScanComplete)
        assertEquals(listOf(HealthCardContents.VC(card)), machine.loadHealthContents())
    }

    @Test
    fun aCardSplitOverSeveralQRCodesIsJoinedInAnyScanOrder() = runBlocking {
        // Random(42) fixes the 1200 bytes, so the note is the same 2400 hex characters on every
        // run. Random hex compresses poorly, which keeps the deflated JWS too large for one code,
        // as the next assertion checks.
        val card = SMARTHealthCardVerifiableCredential(
            TestHealthCards.signedCard(key, note = Random(42).nextBytes(1200).joinToString("") { "%02x".format(it) })
        )
        val payloads = SMARTHealthCardQRCodeGenerator().toPayloads(card)
        assertTrue(payloads.size > 1)

        val machine = BarcodeScannerStateMachine(listOf(SMARTHealthCardHandler()))
        // Scanning in reverse shows that order doesn't matter. With 3 payloads, the state reads
        // current 1 of total 3 after the first scan and 2 of 3 after the second.
        payloads.reversed().forEachIndexed { scanned, payload ->
            machine.handleBarcode(ScannedBarcode.Text(payload))
            // The last scan completes the card, so the state is no longer MultiQRProgress and the
            // cast would fail; only the earlier scans are checked.
            if (scanned < payloads.size - 1) {
                val progress = (machine.state as BarcodeScannerState.MultiQRProgress).progress
                assertEquals(scanned + 1, progress.current)
                assertEquals(payloads.size, progress.total)
            }
        }

        assertEquals(listOf(HealthCardContents.VC(card)), machine.loadHealthContents())
    }

    @Test
    fun aQRCodeThatIsNoHealthCardIsRejected() = runBlocking {
        val machine = BarcodeScannerStateMachine(listOf(SMARTHealthCardHandler()))
        // Three dot-separated parts shaped like a JWS but holding no card, numerically encoded
        // behind the shc:/ prefix.
        val notACard = "shc:/" + JWSNumericEncodingHelper.encodeNumeric("aaaa.bbbb.cccc")
        // The second is a card's code read one digit short.
        for (text in listOf(notACard, notACard.dropLast(1))) {
            try {
                machine.handleBarcode(ScannedBarcode.Text(text))
                fail("a malformed card was accepted")
            } catch (expected: BarcodeScannerException.MalformedQRCode) {
            }
            // A rejected scan leaves the machine in Initial, so the second text is also tried from
            // the starting state.
            assertEquals(BarcodeScannerState.Initial, machine.state)
        }
    }
}
