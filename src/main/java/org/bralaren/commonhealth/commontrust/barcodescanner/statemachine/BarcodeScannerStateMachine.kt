/*
 * Drives a scan session as a state held in a MutableStateFlow that starts at Initial and that
 * observers can collect. Each scanned barcode is routed by the current state. Completed states
 * reject it, and password, processing or error states ignore it. Ready states hand it to the
 * single handler whose canHandle accepts it, and that handler writes the next state into the same
 * flow. Once a completed state is reached, loadHealthContents asks the one handler whose
 * canHandleState matches to turn it into contents. reset returns to Initial for another scan.
 */
package org.bralaren.commonhealth.commontrust.barcodescanner.statemachine

import kotlinx.coroutines.flow.MutableStateFlow
import org.bralaren.commonhealth.commontrust.barcodescanner.ScannedBarcode
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.ScannedBarcodeHandler
import org.bralaren.commonhealth.commontrust.util.HealthCardContents
import timber.log.Timber

class BarcodeScannerStateMachine(
    private val scannedBarcodeHandlers: List<ScannedBarcodeHandler>
) {
    /**
     * Shared with the handlers: handleBarcode passes this same flow to handle, so state changes
     * come both from this class and from the chosen handler.
     */
    val stateFlow = MutableStateFlow<BarcodeScannerState>(BarcodeScannerState.Initial)

    fun setState(newState : BarcodeScannerState) {
        stateFlow.value = newState
    }

    fun reset() {
        stateFlow.value = BarcodeScannerState.Initial
    }

    /**
     * Only valid after a scan completes; any other state throws InvalidState. The handler is
     * chosen from the snapshot read here, and exactly one handler must claim it. For example, a
     * CompletedSHC state is claimed by the SMART Health Card handler.
     */
    suspend fun loadHealthContents() : List<HealthCardContents> {
        val currentState = stateFlow.value
        when (currentState) {
            is BarcodeScannerState.CompletedSHC,
            is BarcodeScannerState.CompletedSHL -> {}
            else -> throw BarcodeScannerException.InvalidState(
                "Not in the Completed State"
            )
        }

        val applicableHandlers = scannedBarcodeHandlers.filter { scannedBarcodeHandler -> scannedBarcodeHandler.canHandleState(currentState) }
        when (applicableHandlers.count()) {
            0 -> throw BarcodeScannerException.HandlerNotFound("Handler not found")
            1 -> return applicableHandlers.single().extractContents(currentState)
            else -> throw BarcodeScannerException.MultipleHandlersFound(
                "More than one handler found"
            )
        }
    }

    /**
     * Non-null only for a CompletedSHL state whose link result is Valid; an Expired result or any
     * other state yields null.
     */
    val sHLinkUrl : String?
        get() {
            val currentState = stateFlow.value

            return when (currentState) {
                is BarcodeScannerState.CompletedSHL -> {
                    when (val shlinkResult = currentState.shlinkResult) {
                        is SHLinkResult.Valid -> shlinkResult.smartHealthLinkCompletedPayload.shlURL
                        else -> null
                    }
                }
                else -> null
            }
        }

    val state : BarcodeScannerState
        get() = stateFlow.value

    @Throws(
        BarcodeScannerException.AlreadyInProgress::class,
        BarcodeScannerException.CannotFetchSHL::class,
        BarcodeScannerException.CannotFetchSHLManifest::class,
        BarcodeScannerException.DeviceDoesntSupportSMARTHealthLinks::class,
        BarcodeScannerException.HandlerNotFound::class,
        BarcodeScannerException.InvalidHandler::class,
        BarcodeScannerException.InvalidSHL::class,
        BarcodeScannerException.InvalidState::class,
        BarcodeScannerException.MalformedQRCode::class,
        BarcodeScannerException.MultipleHandlersFound::class,
        BarcodeScannerException.SHLProbablyExpired::class
    )
    suspend fun handleBarcode(barcode: ScannedBarcode) {
        val currentState = stateFlow.value

        // Scanning after completion throws instead of replacing the finished result, so reset must
        // be called before the next scan.
        when (currentState) {
            is BarcodeScannerState.CompletedSHC,
            is BarcodeScannerState.CompletedSHL -> throw BarcodeScannerException.InvalidState(
                "Cannot scan in state $currentState"
            )

            is BarcodeScannerState.SHLinkPasswordRequired,
            BarcodeScannerState.ProcessingBarcode,
            is BarcodeScannerState.Error -> {
                // Treat the barcode as noise - simply ignore
                Timber.d("Handle Barcode called in a state where we will ignore it")
            }

            is BarcodeScannerState.MultiQRProgress,
            is BarcodeScannerState.SHLinkPasscodeReceived,
            BarcodeScannerState.Initial -> {
                // Process the barcode
                Timber.d("Barcode received for processing.")

                // Handlers are chosen by barcode content alone, not by state. Zero or several
                // matches throw, so no two handlers may accept the same barcode.
                val applicableHandlers = scannedBarcodeHandlers.filter { scannedBarcodeHandler -> scannedBarcodeHandler.canHandle(barcode) }
                when (applicableHandlers.count()) {
                    0 -> throw BarcodeScannerException.HandlerNotFound("Handler not found")
                    1 -> applicableHandlers.single().handle(barcode, stateFlow)
                    else -> throw BarcodeScannerException.MultipleHandlersFound(
                        "More than one handler found"
                    )
                }
            }
        }
    }

    val isScanComplete: Boolean
        get() {
            return (stateFlow.value is BarcodeScannerState.CompletedSHL) || (stateFlow.value is BarcodeScannerState.CompletedSHC)
        }
}
