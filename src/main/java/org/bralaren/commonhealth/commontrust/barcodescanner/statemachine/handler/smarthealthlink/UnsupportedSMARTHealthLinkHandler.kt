/*
 * Spots SMART Health Link barcodes, whether they arrive as plain text or as a URL, and rejects
 * every one by throwing a device-does-not-support error. It accepts any scanner state and never
 * yields any extracted health data.
 */
package org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.smarthealthlink

import kotlinx.coroutines.flow.MutableStateFlow
import org.bralaren.commonhealth.commontrust.barcodescanner.ScannedBarcode
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.BarcodeScannerException
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.BarcodeScannerState
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.ScannedBarcodeHandler
import org.bralaren.commonhealth.commontrust.util.HealthCardContents

class UnsupportedSMARTHealthLinkHandler : ScannedBarcodeHandler {
    companion object {
        /**
         * Regex.matches needs the whole string to fit the pattern, so "shlink:/abc-1_2" matches, with
         * or without a leading prefix, but a trailing space does not.
         */
        private val SHLINK_PATTERN = Regex(".*shlink:/[A-Za-z0-9_-]+")
    }

    override fun canHandleState(state: BarcodeScannerState): Boolean {
        return true
    }

    /**
     * Only Text and URL payloads are tested, and every other barcode kind is refused.
     */
    override fun canHandle(barcode: ScannedBarcode): Boolean {
        return when (barcode) {
            is ScannedBarcode.Text -> SHLINK_PATTERN.matches(barcode.text)
            is ScannedBarcode.URL -> SHLINK_PATTERN.matches(barcode.url)
            else -> false
        }
    }

    /**
     * This is always empty because this handler never accepts a link's contents.
     */
    override suspend fun extractContents(state: BarcodeScannerState): List<HealthCardContents> {
        return listOf()
    }

    override suspend fun handle(
        barcode: ScannedBarcode,
        stateMachineStateFlow: MutableStateFlow<BarcodeScannerState>
    ) {
        throw BarcodeScannerException.DeviceDoesntSupportSMARTHealthLinks("UnsupportedSMARTHealthLinkHandler")
    }
}
