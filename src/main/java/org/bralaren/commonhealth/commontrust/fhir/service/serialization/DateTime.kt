/*
 * Wraps a Date so FHIR dateTime strings decode via DateTimeSerializer.
 */
package org.bralaren.commonhealth.commontrust.fhir.service.serialization

import java.util.Date
import kotlinx.serialization.Serializable

@Serializable(with = DateTimeSerializer::class)
data class DateTime(val value: Date)
