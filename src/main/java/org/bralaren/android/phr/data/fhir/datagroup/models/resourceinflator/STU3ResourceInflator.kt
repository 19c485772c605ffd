/*
 * Parses JSON bytes into DSTU3 HAPI FHIR model objects, asking the injected factory for the DSTU3
 * context on every call. inflate maps a record type to one fixed model class and throws
 * ResourceNotSupported for any type other than ExplanationOfBenefit, Patient or Coverage.
 * parseAnyResource leaves the type to the parser. supportsVersion answers true for DSTU3 alone.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models.resourceinflator

import ca.uhn.fhir.context.FhirVersionEnum

import java.io.ByteArrayInputStream

import org.hl7.fhir.dstu3.model.Coverage
import org.hl7.fhir.dstu3.model.ExplanationOfBenefit
import org.hl7.fhir.dstu3.model.Patient
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRResourceType
import org.bralaren.android.phr.data.fhir.FHIRContextFactory

class STU3ResourceInflator(
    private val fhirContextFactory: FHIRContextFactory
) : HAPIFHIRResourceInflator {

    override fun inflate(
        data: ByteArray,
        resourceType: FHIRResourceType
    ): IBaseResource {
        // Each branch builds a new JSON parser and wraps the bytes in a fresh stream, so calls
        // share no parser state; the class argument sets which DSTU3 model class is returned.
        return when (resourceType) {
            FHIRResourceType.ExplanationOfBenefit -> {
                fhirContextFactory.getContextForVersion(FhirVersionEnum.DSTU3).newJsonParser()
                    .parseResource(
                        ExplanationOfBenefit::class.java,
                        ByteArrayInputStream(data)
                    )
            }
            FHIRResourceType.Patient -> {
                fhirContextFactory.getContextForVersion(FhirVersionEnum.DSTU3).newJsonParser().parseResource(
                    Patient::class.java,
                    ByteArrayInputStream(data)
                )
            }
            FHIRResourceType.Coverage -> {
                fhirContextFactory.getContextForVersion(FhirVersionEnum.DSTU3).newJsonParser().parseResource(
                    Coverage::class.java,
                    ByteArrayInputStream(data)
                )
            }
            else -> throw HAPIFHIRResourceInflatorException.ResourceNotSupported("$resourceType not supported")
        }
    }

    override fun supportsVersion(version: FhirVersionEnum): Boolean {
        return version == FhirVersionEnum.DSTU3
    }

    /**
     * With no target class, the parser takes the model class from the JSON's resourceType, so this
     * accepts resource types that inflate rejects.
     */
    override fun parseAnyResource(data: ByteArray): IBaseResource {
        val context = fhirContextFactory.getContextForVersion(FhirVersionEnum.DSTU3)
        return context.newJsonParser().parseResource(
            ByteArrayInputStream(
                data
            )
        )
    }
}
