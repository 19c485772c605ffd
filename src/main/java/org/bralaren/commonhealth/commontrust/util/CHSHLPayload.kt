/*
 * Tags a Payload value as either a VC or a FHIR payload and keeps it in the private payload.
 */
package org.bralaren.commonhealth.commontrust.util

import com.nimbusds.jose.Payload

sealed class CHSHLPayload(private val payload: Payload) {
    data class VC(val vcPayload: Payload): CHSHLPayload(vcPayload)
    data class FHIR(val fhirPayload: Payload): CHSHLPayload(fhirPayload)
}
