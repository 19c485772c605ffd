/*
 * Chooses the concrete DSTU2 class for a JSON resource by reading its resourceType field before
 * decoding the rest. Only Observation is mapped, so any other type fails.
 */
package org.bralaren.commonhealth.commontrust.fhir.service.serialization

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.bralaren.commonhealth.commontrust.fhir.service.FHIRServiceException

object DSTU2ResourceSerializer: JsonContentPolymorphicSerializer<DSTU2Resource>(DSTU2Resource::class) {
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<DSTU2Resource> =
        when (val resourceType = element.jsonObject["resourceType"]?.jsonPrimitive?.content) {
            "Observation" -> DSTU2Observation.serializer()
            // A missing resourceType and an unknown one raise distinct FHIRServiceException
            // subtypes, so callers can tell them apart.
            null -> throw FHIRServiceException.MissingResourceType()
            else -> throw FHIRServiceException.UnsupportedResourceType(
                "Deserialization of $resourceType not supported")
        }
}
