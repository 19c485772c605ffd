/*
 * Routes R4 JSON to a concrete resource type before the rest is decoded. Only Observation is
 * supported; any other or absent type raises a FHIRServiceException.
 */
package org.bralaren.commonhealth.commontrust.fhir.service.serialization

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import org.bralaren.commonhealth.commontrust.fhir.service.FHIRServiceException

// Picks the concrete R4 serializer from the JSON "resourceType" field
object R4ResourceSerializer : JsonContentPolymorphicSerializer<R4Resource>(R4Resource::class) {
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<R4Resource> {
        // jsonObject throws if the element is not a JSON object, and jsonPrimitive throws if the
        // value is not a primitive. A missing key gives null.
        val resourceType = element.jsonObject["resourceType"]?.jsonPrimitive?.content
        return when (resourceType) {
            "Observation" -> R4Observation.serializer()

            // Null is handled as its own case, so a missing type is reported differently from a
            // type this code cannot decode.
            null -> throw FHIRServiceException.MissingResourceType()
            else -> throw FHIRServiceException.UnsupportedResourceType("Deserialization of $resourceType not supported")
        }
    }
}
