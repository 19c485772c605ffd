/*
 * Holds one of three outcomes: an Expired marker with no data, a SMART Health Card credential, or
 * a decrypted SMART Health Link payload. Because the class is sealed, a when over it needs exactly
 * these branches.
 */
package org.bralaren.commonhealth.commontrust.util

import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.smarthealthlink.DecryptedSMARTHealthLinkCompletedPayload
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential

sealed class HealthCardContents() {
    data object Expired: HealthCardContents()
    data class VC(val smartHealthCardVerifiableCredential: SMARTHealthCardVerifiableCredential): HealthCardContents()
    data class FHIR(val decryptedSMARTHealthLinkCompletedPayload: DecryptedSMARTHealthLinkCompletedPayload): HealthCardContents()
}
