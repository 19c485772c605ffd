/*
 * Turns SMART Health Card QR text into a completed state, either from one shc:/ code or by
 * collecting numbered segments across several scans. A single code is decoded to a JWS and checked
 * for well-formedness at once. A multi-part code creates a segment builder stored inside a
 * MultiQRProgress state, and later scans add to that builder until every segment is present. The
 * joined segments are then decoded and checked the same way. extractContents later wraps the
 * completed JWS as one verifiable credential.
 */
package org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.smarthealthcard

import kotlinx.coroutines.flow.MutableStateFlow
import org.bralaren.commonhealth.commontrust.barcodescanner.ScannedBarcode
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.BarcodeScannerException
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.BarcodeScannerState
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.ScannedBarcodeHandler
import org.bralaren.commonhealth.commontrust.util.HealthCardContents
import org.bralaren.commonhealth.commontrust.util.JWSNumericEncodingHelper
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential
import timber.log.Timber

class SMARTHealthCardHandler : ScannedBarcodeHandler {
    companion object {
        /**
         * find matches anywhere in the text, so a multi-part code such as shc:/2/3/5678 also
         * matches this pattern, capturing only 2; handle therefore tries the multi pattern first.
         */
        private val singleMatchPattern = Regex("""shc:/(\d+)""")
        /**
         * Groups are segment index, segment count and data digits: shc:/2/3/5678 gives segment 2
         * of 3 with data 5678.
         */
        private val multiMatchPattern = Regex("""shc:/(\d+)/(\d+)/(\d+)""")
    }

    override fun canHandle(barcode: ScannedBarcode): Boolean {
        // Non-text barcodes are never claimed, and a match of either pattern anywhere in the text
        // is enough.
        return barcode is ScannedBarcode.Text && (singleMatchPattern.find(barcode.text) != null || multiMatchPattern.find(barcode.text) != null)
    }

    @Throws(BarcodeScannerException.InvalidState::class)
    override suspend fun extractContents(state: BarcodeScannerState) : List<HealthCardContents> {
        if (state !is BarcodeScannerState.CompletedSHC) throw BarcodeScannerException.InvalidState("Invalid SHC State ${state::class.java.simpleName}")
        return listOf(
            HealthCardContents.VC(SMARTHealthCardVerifiableCredential(state.smartHealthCardCompletedPayload.jws))
        )
    }

    @Throws(
        BarcodeScannerException.AlreadyInProgress::class,
        BarcodeScannerException.InvalidHandler::class,
        BarcodeScannerException.InvalidState::class,
        BarcodeScannerException.MalformedQRCode::class
    )
    override suspend fun handle(barcode: ScannedBarcode, stateMachineStateFlow: MutableStateFlow<BarcodeScannerState>) {
        if (barcode !is ScannedBarcode.Text) throw BarcodeScannerException.InvalidHandler("SHL Handler cannot handle barcode type")

        val currentState = stateMachineStateFlow.value

        if (currentState is BarcodeScannerState.CompletedSHC) {
            throw BarcodeScannerException.InvalidState("Cannot handle barcode in completed state")
        }

        // While a multi-part scan is under way, every barcode must be another segment. In any
        // other state the machine lets through, a new scan starts from scratch.
        val newState : BarcodeScannerState = if (currentState is BarcodeScannerState.MultiQRProgress) {
            addMultiQRSegment(currentState, barcode)
        } else {
            val singleMatch = singleMatchPattern.find(barcode.text)
            val multiMatch = multiMatchPattern.find(barcode.text)
            if (multiMatch != null) {
                startMultiQR(multiMatch)
            } else if (singleMatch != null) {
                parseSingleQR(singleMatch)
            } else {
                throw BarcodeScannerException.MalformedQRCode("Content does not specify a valid SMART Health Card QR code")
            }
        }

        // Written only at the end, so any exception leaves the flow holding its previous state
        // object. In the multi-part path, however, the shared builder may already contain the new
        // segment.
        stateMachineStateFlow.value = newState
    }

    @Throws(BarcodeScannerException.MalformedQRCode::class)
    private fun parseSingleQR(singleMatch: MatchResult): BarcodeScannerState.CompletedSHC {
        // Group 1 is the whole digit run after shc:/, decoded as a one-element segment list.
        val numericEncoded = singleMatch.groupValues[1]
        val jws = try {
            JWSNumericEncodingHelper.decodeToJws(
                listOf(numericEncoded)
            )
        } catch (e: JWSNumericEncodingHelper.MalformedInput) {
            throw BarcodeScannerException.MalformedQRCode(
                "Content does not specify valid numeric encoded input",
                e
            )
        }
        if (!SMARTHealthCardVerifiableCredential.isWellFormed(jws)) {
            throw BarcodeScannerException.MalformedQRCode("Content does not specify a valid SMART Health Card QR code")
        }
        val data = SMARTHealthCardCompletedPayload(jws)
        return BarcodeScannerState.CompletedSHC(data)
    }

    @Throws(BarcodeScannerException.MalformedQRCode::class)
    private fun startMultiQR(multiMatch: MatchResult): BarcodeScannerState.MultiQRProgress {
        Timber.d("Multi match")
        // toInt throws NumberFormatException for a digit run beyond Int range.
        val segmentIndex = multiMatch.groupValues[1].toInt()
        val segmentCount = multiMatch.groupValues[2].toInt()
        val numericEncoded = multiMatch.groupValues[3]
        // An index of 0 or above the count makes addSegment throw MalformedQRCode, so shc:/4/3/...
        // never starts a scan.
        val progress = SMARTHealthCardQRSegmentSet.Builder(segmentCount).also { builder ->
            builder.addSegment(segmentIndex, numericEncoded)
        }
        return BarcodeScannerState.MultiQRProgress(SMARTHealthCardProgress(progress))
    }

    @Throws(
        BarcodeScannerException.AlreadyInProgress::class,
        BarcodeScannerException.MalformedQRCode::class
    )
    private fun addMultiQRSegment(
        currentState: BarcodeScannerState.MultiQRProgress,
        barcode: ScannedBarcode.Text
    ): BarcodeScannerState {
        // Progress of another kind belongs to a different scan, so it is reported as
        // AlreadyInProgress instead of being mixed in.
        if (currentState.progress !is SMARTHealthCardProgress) {
            throw BarcodeScannerException.AlreadyInProgress("There's already another scan in progress")
        }
        // A single-code SMART Health Card scanned mid-sequence is rejected here rather than
        // starting a new scan.
        val multiMatch = multiMatchPattern.find(barcode.text)
            ?: throw BarcodeScannerException.MalformedQRCode("Content does not specify a valid SMART Health Card QR code")
        val segmentIndex = multiMatch.groupValues[1].toInt()
        val segmentCount = multiMatch.groupValues[2].toInt()
        val numericEncoded = multiMatch.groupValues[3]
        val builder = currentState.progress.builder
        // A segment announcing a different count, such as 1 of 4 while collecting 3 parts, is
        // treated as belonging to a different card.
        if (builder.expectedCount != segmentCount) {
            throw BarcodeScannerException.AlreadyInProgress("There's already another scan in progress")
        }
        // Mutates the builder held by the current state in place; the progress state returned
        // below wraps that same builder.
        builder.addSegment(segmentIndex, numericEncoded)
        // Example: with a count of 3, segments 3, 1 and 2 arriving in that order complete the set,
        // and build returns them ordered 1, 2, 3 before decoding.
        return if (builder.isComplete()) {
            val qrSegmentSet = builder.build()
            // A decoding failure here is rewrapped as MalformedQRCode so it surfaces as a scanner
            // exception.
            val jws = try {
                JWSNumericEncodingHelper.decodeToJws(qrSegmentSet.segments)
            } catch (e: JWSNumericEncodingHelper.MalformedInput) {
                throw BarcodeScannerException.MalformedQRCode(
                    "Content does not specify valid numeric encoded input",
                    e
                )
            }
            if (!SMARTHealthCardVerifiableCredential.isWellFormed(jws)) {
                throw BarcodeScannerException.MalformedQRCode("Content does not specify a valid SMART Health Card QR code")
            }
            val completedPayload = SMARTHealthCardCompletedPayload(jws)
            BarcodeScannerState.CompletedSHC(completedPayload)
        } else {
            BarcodeScannerState.MultiQRProgress(SMARTHealthCardProgress(builder))
        }
    }

    /**
     * Claims only completed SHC states, which is how loadHealthContents routes them to
     * extractContents.
     */
    override fun canHandleState(state: BarcodeScannerState): Boolean {
        return state is BarcodeScannerState.CompletedSHC
    }
}
