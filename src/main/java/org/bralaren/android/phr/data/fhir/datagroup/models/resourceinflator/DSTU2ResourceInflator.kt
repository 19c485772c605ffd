/*
 * Parses JSON bytes into HAPI FHIR resource objects from the DSTU2 HL7 org model. inflate maps the
 * caller's FHIRResourceType to the matching DSTU2 model class and parses the bytes as that class.
 * parseAnyResource parses without a type and lets the parser choose the class. Both methods fetch
 * their FhirContext from FHIRContextFactory on every call. supportsVersion is what lets
 * HAPIFHIRResourceInflatorFactory choose this class for DSTU2_HL7ORG.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models.resourceinflator

import ca.uhn.fhir.context.FhirVersionEnum
import ca.uhn.fhir.parser.IParser
import java.io.ByteArrayInputStream
import org.hl7.fhir.dstu2.model.AllergyIntolerance
import org.hl7.fhir.dstu2.model.Condition
import org.hl7.fhir.dstu2.model.DiagnosticReport
import org.hl7.fhir.dstu2.model.Immunization
import org.hl7.fhir.dstu2.model.Medication
import org.hl7.fhir.dstu2.model.MedicationOrder
import org.hl7.fhir.dstu2.model.MedicationStatement
import org.hl7.fhir.dstu2.model.Observation
import org.hl7.fhir.dstu2.model.Patient
import org.hl7.fhir.dstu2.model.Procedure
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRResourceType
import org.bralaren.android.phr.data.fhir.FHIRContextFactory

class DSTU2ResourceInflator(private val fhirContextFactory: FHIRContextFactory): HAPIFHIRResourceInflator {
    /**
     * Parses data as JSON into the DSTU2 class chosen by resourceType. For example,
     * FHIRResourceType.Immunization yields an org.hl7.fhir.dstu2.model.Immunization. Only the ten
     * types with a branch below are accepted. Any other value throws ResourceNotSupported before a
     * context is fetched or the bytes are read. Parse failures from the HAPI parser are not caught
     * here and reach the caller.
     */
    override fun inflate(data: ByteArray, resourceType: FHIRResourceType): IBaseResource {
        // These are declared without values, so each when branch must assign all three or throw.
        // Kotlin rejects the parse call at the end if any branch leaves one unassigned.
        val byteArrayInputStream: ByteArrayInputStream
        val resourceParser: IParser
        val resourceClass: Class<out IBaseResource>

        when (resourceType) {
            FHIRResourceType.Patient -> {
                // Every branch uses the same DSTU2_HL7ORG context and a JSON parser, so XML input
                // is not handled. Only resourceClass differs from branch to branch.
                val ctx = fhirContextFactory.getContextForVersion(FhirVersionEnum.DSTU2_HL7ORG)
                byteArrayInputStream = ByteArrayInputStream(data)
                resourceParser = ctx.newJsonParser()
                resourceClass = Patient::class.java
            }
            FHIRResourceType.AllergyIntolerance -> {
                val ctx = fhirContextFactory.getContextForVersion(FhirVersionEnum.DSTU2_HL7ORG)
                byteArrayInputStream = ByteArrayInputStream(data)
                resourceParser = ctx.newJsonParser()
                resourceClass = AllergyIntolerance::class.java
            }
            FHIRResourceType.Condition -> {
                val ctx = fhirContextFactory.getContextForVersion(FhirVersionEnum.DSTU2_HL7ORG)
                byteArrayInputStream = ByteArrayInputStream(data)
                resourceParser = ctx.newJsonParser()
                resourceClass = Condition::class.java
            }
            FHIRResourceType.DiagnosticReport -> {
                val ctx = fhirContextFactory.getContextForVersion(FhirVersionEnum.DSTU2_HL7ORG)
                byteArrayInputStream = ByteArrayInputStream(data)
                resourceParser = ctx.newJsonParser()
                resourceClass = DiagnosticReport::class.java
            }
            FHIRResourceType.Immunization -> {
                val ctx = fhirContextFactory.getContextForVersion(FhirVersionEnum.DSTU2_HL7ORG)
                byteArrayInputStream = ByteArrayInputStream(data)
                resourceParser = ctx.newJsonParser()
                resourceClass = Immunization::class.java
            }
            // DSTU2 orders go through MedicationOrder. MedicationRequest, Coverage and
            // ExplanationOfBenefit, which R4ResourceInflator accepts, have no branch here and fall
            // to else.
            FHIRResourceType.MedicationOrder -> {
                val ctx = fhirContextFactory.getContextForVersion(FhirVersionEnum.DSTU2_HL7ORG)
                byteArrayInputStream = ByteArrayInputStream(data)
                resourceParser = ctx.newJsonParser()
                resourceClass = MedicationOrder::class.java
            }
            FHIRResourceType.MedicationStatement -> {
                val ctx = fhirContextFactory.getContextForVersion(FhirVersionEnum.DSTU2_HL7ORG)
                byteArrayInputStream = ByteArrayInputStream(data)
                resourceParser = ctx.newJsonParser()
                resourceClass = MedicationStatement::class.java
            }
            FHIRResourceType.Medication -> {
                val ctx = fhirContextFactory.getContextForVersion(FhirVersionEnum.DSTU2_HL7ORG)
                byteArrayInputStream = ByteArrayInputStream(data)
                resourceParser = ctx.newJsonParser()
                resourceClass = Medication::class.java
            }
            FHIRResourceType.Observation -> {
                val ctx = fhirContextFactory.getContextForVersion(FhirVersionEnum.DSTU2_HL7ORG)
                byteArrayInputStream = ByteArrayInputStream(data)
                resourceParser = ctx.newJsonParser()
                resourceClass = Observation::class.java
            }
            FHIRResourceType.Procedure -> {
                val ctx = fhirContextFactory.getContextForVersion(FhirVersionEnum.DSTU2_HL7ORG)
                byteArrayInputStream = ByteArrayInputStream(data)
                resourceParser = ctx.newJsonParser()
                resourceClass = Procedure::class.java
            }
            else -> {
                // The message is built from the value's string form, so the caller can see which
                // type was refused.
                throw HAPIFHIRResourceInflatorException.ResourceNotSupported("$resourceType not supported")
            }
        }

        // The parser reads the stream and returns an instance of resourceClass, so callers may
        // cast the IBaseResource result to the class chosen above.
        return resourceParser.parseResource(resourceClass, byteArrayInputStream)
    }

    override fun supportsVersion(version: FhirVersionEnum): Boolean {
        // Only DSTU2_HL7ORG matches. Plain DSTU2 and every other version return false, so the
        // factory will not pick this inflator for them.
        return version == FhirVersionEnum.DSTU2_HL7ORG
    }

    /**
     * Unlike inflate, this accepts any resource the DSTU2 context knows, because the JSON parser
     * takes the class from the resourceType field inside the data. Data lacking that field cannot
     * be typed and fails to parse.
     */
    override fun parseAnyResource(data: ByteArray): IBaseResource {
        val ctx = fhirContextFactory.getContextForVersion(FhirVersionEnum.DSTU2_HL7ORG)
        val byteArrayInputStream = ByteArrayInputStream(data)
        return ctx.newJsonParser().parseResource(byteArrayInputStream)
    }
}
