/*
 * Start and end of a FHIR period; either may be absent.
 */
package org.bralaren.commonhealth.commontrust.fhir.service.serialization

import kotlinx.serialization.Serializable

@Serializable
data class Period(
    val start: DateTime? = null,
    val end: DateTime? = null
)
