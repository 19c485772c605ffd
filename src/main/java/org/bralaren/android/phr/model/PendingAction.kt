/*
 * Work that an earlier step left for a screen of the add-health-data flow to carry out.
 */
package org.bralaren.android.phr.model

sealed class PendingAction {
    /** Open the scanner; payload is a link or code already received, to be checked as if scanned. */
    data class ScanQrCode(val payload: String?) : PendingAction()
}
