/*
 * Serializable CodeableConcept that holds a nullable list of Coding entries.
 */
package org.bralaren.commonhealth.commontrust.fhir.service.serialization

import kotlinx.serialization.Serializable

@Serializable
data class CodeableConcept(
    val coding: List<Coding>?
)
