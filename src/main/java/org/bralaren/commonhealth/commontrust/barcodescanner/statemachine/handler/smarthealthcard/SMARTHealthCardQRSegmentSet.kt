/*
 * Holds the segments of a multi-part SMART Health Card in index order, with a Builder that accepts
 * them in any order across scans.
 */
package org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.smarthealthcard

import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.BarcodeScannerException

data class SMARTHealthCardQRSegmentSet(val segments: List<String>) {
    class Builder(private val expectedSegmentCount: Int) {
        /**
         * Keyed by 1-based index. Repeating an index replaces its digits without raising the
         * count, so scanning segment 2 of 3 twice leaves receivedCount unchanged.
         */
        private var segmentsByIndex = mapOf<Int, String>()

        @Throws(BarcodeScannerException.MalformedQRCode::class)
        fun addSegment(index: Int, segment: String) {
            // Indexes from the digit-only pattern are never negative, so this limits them to 1
            // through the expected count; with a count of 0, every segment is rejected.
            if (index == 0 || index > expectedSegmentCount) {
                throw BarcodeScannerException.MalformedQRCode("Out of range segment $index")
            }
            segmentsByIndex = segmentsByIndex + (index to segment)
        }

        fun isComplete() : Boolean {
            return segmentsByIndex.size == expectedSegmentCount
        }

        @Throws(BarcodeScannerException.MalformedQRCode::class)
        fun build() : SMARTHealthCardQRSegmentSet {
            // Each index from 1 to the count must be present. After isComplete returns true this
            // always holds, because only in-range indexes are stored.
            return SMARTHealthCardQRSegmentSet((1..expectedSegmentCount).map { index ->
                segmentsByIndex[index] ?: throw BarcodeScannerException.MalformedQRCode("Missing segment $index")
            })
        }

        val expectedCount: Int
            get() = expectedSegmentCount

        val receivedCount: Int
            get() = segmentsByIndex.size
    }
}
