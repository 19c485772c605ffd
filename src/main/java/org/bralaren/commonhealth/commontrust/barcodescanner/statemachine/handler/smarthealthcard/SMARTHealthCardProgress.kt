/*
 * Exposes a segment builder as scan progress. total and current read the builder live, so they
 * follow segments added to it later.
 */
package org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.smarthealthcard

import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.BarcodeScannerState

data class SMARTHealthCardProgress(val builder: SMARTHealthCardQRSegmentSet.Builder) :
    BarcodeScannerState.Progress {
    override val total: Int
        get() = builder.expectedCount
    override val current: Int
        get() = builder.receivedCount
}
