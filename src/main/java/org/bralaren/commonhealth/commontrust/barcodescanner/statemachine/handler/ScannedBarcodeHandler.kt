/*
 * Contract for one barcode format plugged into the state machine. The machine calls canHandle to
 * pick a handler for each barcode and canHandleState to pick one for a completed state.
 */
package org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler

import kotlinx.coroutines.flow.MutableStateFlow
import org.bralaren.commonhealth.commontrust.barcodescanner.ScannedBarcode
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.BarcodeScannerException
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.BarcodeScannerState
import org.bralaren.commonhealth.commontrust.util.HealthCardContents

interface ScannedBarcodeHandler {
    /**
     * Must accept only its own format, because if two handlers accept the same barcode,
     * handleBarcode throws MultipleHandlersFound.
     */
    fun canHandle(barcode: ScannedBarcode): Boolean

    // Processes the barcode and writes the resulting state into stateMachineStateFlow.
    @Throws(
        BarcodeScannerException.AlreadyInProgress::class,
        BarcodeScannerException.CannotFetchSHL::class,
        BarcodeScannerException.CannotFetchSHLManifest::class,
        BarcodeScannerException.DeviceDoesntSupportSMARTHealthLinks::class,
        BarcodeScannerException.InvalidHandler::class,
        BarcodeScannerException.InvalidSHL::class,
        BarcodeScannerException.InvalidState::class,
        BarcodeScannerException.MalformedQRCode::class,
        BarcodeScannerException.SHLProbablyExpired::class
    )
    suspend fun handle(barcode: ScannedBarcode, stateMachineStateFlow: MutableStateFlow<BarcodeScannerState>)

    /**
     * Used by loadHealthContents to match completed states; exactly one handler may return true
     * for a given state.
     */
    fun canHandleState(state: BarcodeScannerState) : Boolean

    @Throws(
        BarcodeScannerException.InvalidSHL::class,
        BarcodeScannerException.InvalidState::class
    )
    /**
     * Receives the state snapshot that loadHealthContents has already checked as completed, and
     * returns the contents it holds.
     */
    suspend fun extractContents(state: BarcodeScannerState): List<HealthCardContents>
}
