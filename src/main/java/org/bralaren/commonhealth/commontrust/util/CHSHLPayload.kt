/*
 * Tags a B_2 value as either a VC or a FHIR payload and keeps it in the private payload.
 */
package org.bralaren.commonhealth.commontrust.util

import U2.B_2

sealed class CHSHLPayload(private val payload: B_2) {
    data class VC(val vcPayload: B_2): CHSHLPayload(vcPayload)
    data class FHIR(val fhirPayload: B_2): CHSHLPayload(fhirPayload)
}
