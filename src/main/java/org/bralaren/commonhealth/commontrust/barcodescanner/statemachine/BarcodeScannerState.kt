/*
 * Models the barcode scanner's states as a sealed class. Steps that hold no data are singleton
 * data objects. States that carry a result, a pending barcode or a passcode are data classes.
 */
package org.bralaren.commonhealth.commontrust.barcodescanner.statemachine

import org.bralaren.commonhealth.commontrust.barcodescanner.ScannedBarcode
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.smarthealthcard.SMARTHealthCardCompletedPayload

sealed class BarcodeScannerState {
    data object Initial: BarcodeScannerState()
    data object ProcessingBarcode: BarcodeScannerState()
    data class CompletedSHL(val shlinkResult: SHLinkResult): BarcodeScannerState()
    data class CompletedSHC(val smartHealthCardCompletedPayload: SMARTHealthCardCompletedPayload): BarcodeScannerState()
    data object Error: BarcodeScannerState()
    data class SHLinkPasswordRequired(val barcode: ScannedBarcode): BarcodeScannerState()
    data class SHLinkPasscodeReceived(val barcode: ScannedBarcode, val passcode: String): BarcodeScannerState()
    data class MultiQRProgress(val progress: Progress): BarcodeScannerState()
    /**
     * Because this is an interface, any type that exposes current and total counts can be reported
     * through MultiQRProgress.
     */
    interface Progress {
        val current: Int
        val total: Int
    }
}
