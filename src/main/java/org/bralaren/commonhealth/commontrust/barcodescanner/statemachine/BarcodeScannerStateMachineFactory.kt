/*
 * Builds a new state machine on each call, each with its own flow starting at Initial, all sharing
 * the same handler list.
 */
package org.bralaren.commonhealth.commontrust.barcodescanner.statemachine

import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.ScannedBarcodeHandler

class BarcodeScannerStateMachineFactory(private val handlers: List<ScannedBarcodeHandler>) {
    fun create() : BarcodeScannerStateMachine {
        return BarcodeScannerStateMachine(handlers)
    }
}
