/*
 * Parses JSON bytes into HAPI FHIR R4 model resources. It has the same shape as the DSTU2 inflator
 * but covers a different set of types. inflate switches on FHIRResourceType to pick an R4 class,
 * then parses the bytes as that class. parseAnyResource skips the switch and lets the JSON name
 * the type. A FhirContext for R4 is requested from FHIRContextFactory on each call rather than
 * held in a field.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models.resourceinflator

import ca.uhn.fhir.context.FhirVersionEnum
import ca.uhn.fhir.parser.IParser
import java.io.ByteArrayInputStream
import org.hl7.fhir.instance.model.api.IBaseResource
import org.hl7.fhir.r4.model.AllergyIntolerance
import org.hl7.fhir.r4.model.Condition
import org.hl7.fhir.r4.model.Coverage
import org.hl7.fhir.r4.model.DiagnosticReport
import org.hl7.fhir.r4.model.ExplanationOfBenefit
import org.hl7.fhir.r4.model.Immunization
import org.hl7.fhir.r4.model.Medication
import org.hl7.fhir.r4.model.MedicationRequest
import org.hl7.fhir.r4.model.Observation
import org.hl7.fhir.r4.model.Patient
import org.hl7.fhir.r4.model.Procedure
import org.bralaren.android.common.interapp.FHIRResourceType
import org.bralaren.android.phr.data.fhir.FHIRContextFactory

class R4ResourceInflator(private val fhirContextFactory: FHIRContextFactory): HAPIFHIRResourceInflator {
    /**
     * Returns an R4 model object of the class matching resourceType. For example,
     * FHIRResourceType.ExplanationOfBenefit gives an org.hl7.fhir.r4.model.ExplanationOfBenefit.
     * Eleven types have branches. Any other value throws ResourceNotSupported before any parsing
     * happens. Errors raised by the HAPI parser on malformed or mismatched JSON propagate
     * unchanged.
     */
    override fun inflate(data: ByteArray, resourceType: FHIRResourceType): IBaseResource {
        // These three are left unassigned here and set by every non-throwing branch. That is what
        // lets the shared parse call after the when compile.
        val byteArrayInputStream: ByteArrayInputStream
        val resourceParser: IParser
        val resourceClass: Class<out IBaseResource>

        when (resourceType) {
            FHIRResourceType.Patient -> {
                // Each branch repeats the same R4 context and JSON parser setup. A new type needs
                // only a new branch with its own resourceClass.
                val ctx = fhirContextFactory.getContextForVersion(FhirVersionEnum.R4)
                byteArrayInputStream = ByteArrayInputStream(data)
                resourceParser = ctx.newJsonParser()
                resourceClass = Patient::class.java
            }
            // Coverage and ExplanationOfBenefit are handled only by this inflator. In
            // DSTU2ResourceInflator they reach its else branch.
            FHIRResourceType.Coverage -> {
                val ctx = fhirContextFactory.getContextForVersion(FhirVersionEnum.R4)
                byteArrayInputStream = ByteArrayInputStream(data)
                resourceParser = ctx.newJsonParser()
                resourceClass = Coverage::class.java
            }
            FHIRResourceType.ExplanationOfBenefit -> {
                val ctx = fhirContextFactory.getContextForVersion(FhirVersionEnum.R4)
                byteArrayInputStream = ByteArrayInputStream(data)
                resourceParser = ctx.newJsonParser()
                resourceClass = ExplanationOfBenefit::class.java
            }
            FHIRResourceType.AllergyIntolerance -> {
                val ctx = fhirContextFactory.getContextForVersion(FhirVersionEnum.R4)
                byteArrayInputStream = ByteArrayInputStream(data)
                resourceParser = ctx.newJsonParser()
                resourceClass = AllergyIntolerance::class.java
            }
            FHIRResourceType.Observation -> {
                val ctx = fhirContextFactory.getContextForVersion(FhirVersionEnum.R4)
                byteArrayInputStream = ByteArrayInputStream(data)
                resourceParser = ctx.newJsonParser()
                resourceClass = Observation::class.java
            }
            FHIRResourceType.Condition -> {
                val ctx = fhirContextFactory.getContextForVersion(FhirVersionEnum.R4)
                byteArrayInputStream = ByteArrayInputStream(data)
                resourceParser = ctx.newJsonParser()
                resourceClass = Condition::class.java
            }
            FHIRResourceType.Immunization -> {
                val ctx = fhirContextFactory.getContextForVersion(FhirVersionEnum.R4)
                byteArrayInputStream = ByteArrayInputStream(data)
                resourceParser = ctx.newJsonParser()
                resourceClass = Immunization::class.java
            }
            FHIRResourceType.DiagnosticReport -> {
                val ctx = fhirContextFactory.getContextForVersion(FhirVersionEnum.R4)
                byteArrayInputStream = ByteArrayInputStream(data)
                resourceParser = ctx.newJsonParser()
                resourceClass = DiagnosticReport::class.java
            }
            // R4 uses MedicationRequest where DSTU2ResourceInflator uses MedicationOrder.
            // MedicationOrder and MedicationStatement have no branch here and throw
            // ResourceNotSupported.
            FHIRResourceType.MedicationRequest -> {
                val ctx = fhirContextFactory.getContextForVersion(FhirVersionEnum.R4)
                byteArrayInputStream = ByteArrayInputStream(data)
                resourceParser = ctx.newJsonParser()
                resourceClass = MedicationRequest::class.java
            }
            FHIRResourceType.Medication -> {
                val ctx = fhirContextFactory.getContextForVersion(FhirVersionEnum.R4)
                byteArrayInputStream = ByteArrayInputStream(data)
                resourceParser = ctx.newJsonParser()
                resourceClass = Medication::class.java
            }
            FHIRResourceType.Procedure -> {
                val ctx = fhirContextFactory.getContextForVersion(FhirVersionEnum.R4)
                byteArrayInputStream = ByteArrayInputStream(data)
                resourceParser = ctx.newJsonParser()
                resourceClass = Procedure::class.java
            }
            else -> {
                // This is thrown for any FHIRResourceType without a branch above, carrying the
                // value's string form in its message.
                throw HAPIFHIRResourceInflatorException.ResourceNotSupported("$resourceType not supported")
            }
        }

        // The class passed to the parser fixes the runtime type of the returned IBaseResource.
        return resourceParser.parseResource(resourceClass, byteArrayInputStream)
    }

    override fun supportsVersion(version: FhirVersionEnum): Boolean {
        // Only FhirVersionEnum.R4 matches, so this inflator is never chosen for R4B, R5 or any
        // DSTU version.
        return version == FhirVersionEnum.R4
    }

    /**
     * This needs no type argument because the JSON parser reads the resourceType field from the
     * data and builds whichever R4 class that names. It therefore also covers types inflate
     * refuses, such as MedicationStatement.
     */
    override fun parseAnyResource(data: ByteArray): IBaseResource {
        val ctx = fhirContextFactory.getContextForVersion(FhirVersionEnum.R4)
        val byteArrayInputStream = ByteArrayInputStream(data)
        return ctx.newJsonParser().parseResource(byteArrayInputStream)
    }
}
