/*
 * Serializable coding made of a nullable system and a nullable code.
 */
package org.bralaren.commonhealth.commontrust.fhir.service.serialization

import kotlinx.serialization.Serializable

@Serializable
data class Coding(
    val system: String?,
    val code: String?
)
