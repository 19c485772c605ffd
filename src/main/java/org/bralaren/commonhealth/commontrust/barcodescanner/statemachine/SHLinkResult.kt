/*
 * Outcome of resolving a SMART Health Link: Valid carries the payload whose url sHLinkUrl reports,
 * while Expired yields a null url.
 */
package org.bralaren.commonhealth.commontrust.barcodescanner.statemachine

import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.smarthealthlink.EncryptedSMARTHealthLinkCompletedPayload

sealed class SHLinkResult {
    data class Valid(val smartHealthLinkCompletedPayload: EncryptedSMARTHealthLinkCompletedPayload) : SHLinkResult()
    data object Expired : SHLinkResult()
}
