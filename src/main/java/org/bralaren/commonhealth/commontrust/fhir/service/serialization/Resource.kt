/*
 * A version-neutral view of a FHIR resource. parseResource reads the declared FHIR version and
 * passes the JSON to that version's polymorphic serializer, so callers see only code,
 * effectiveDate and categoryCode.
 */
package org.bralaren.commonhealth.commontrust.fhir.service.serialization

import kotlinx.serialization.json.Json

import java.util.Date

import org.bralaren.commonhealth.commontrust.fhir.service.FHIRServiceException
import org.bralaren.commonhealth.commontrust.models.FHIRResource

sealed interface Resource {
    val code: CodeableConcept?
    val effectiveDate: Date?
    val categoryCode: String?

    companion object {
        fun parseResource(fhirResource: FHIRResource): Resource {
            // Unknown keys are ignored because the models declare only the few fields read here.
            val json = Json {
                ignoreUnknownKeys = true
            }
            return when {
                // The version is matched by prefix: 4.0.1 selects R4, 1.0.2 selects DSTU2, and
                // 3.0.2 throws UnsupportedFHIRVersion.
                fhirResource.fhirVersion.startsWith("1.") -> json.decodeFromString(DSTU2ResourceSerializer, fhirResource.json)
                fhirResource.fhirVersion.startsWith("4.") -> json.decodeFromString(R4ResourceSerializer, fhirResource.json)
                else -> throw FHIRServiceException.UnsupportedFHIRVersion()
            }
        }
    }

}
