/*
 * Carries one FHIR resource as raw JSON text with its id, type and FHIR version, serializable by
 * kotlinx.serialization.
 */
package org.bralaren.commonhealth.commontrust.models

import kotlinx.serialization.Serializable

@Serializable
data class FHIRResource(
    val resourceId: String,
    val resourceType: String,
    val fhirVersion: String,
    val json : String
)
