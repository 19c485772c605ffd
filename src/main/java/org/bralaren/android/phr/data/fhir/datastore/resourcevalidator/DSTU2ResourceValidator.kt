/*
 * Checks that a DSTU2 resource fetched from a data provider fits the record type it is filed
 * under, and reports problems as ValidationError values. isSupported decides which provider types
 * this validator serves. validate runs generic checks in a fixed order: resource class, id,
 * fragment id, then date. After those it dispatches to the FhirResourceValidators routine for the
 * record type. The first failing generic check is returned alone as a one-item list; once they all
 * pass, the type-specific routine's list is returned as is.
 */
package org.bralaren.android.phr.data.fhir.datastore.resourcevalidator

import app.validation.ValidationError
import app.fhir.validation.FhirResourceValidators
import org.hl7.fhir.dstu2.model.AllergyIntolerance
import org.hl7.fhir.dstu2.model.BaseResource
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
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderType
import org.bralaren.android.phr.data.fhir.util.dateIsMissing

class DSTU2ResourceValidator : HAPIFHIRResourceValidator {

    /**
     * The when has no else branch, so the compiler requires every provider type to be listed, and
     * adding a provider type means choosing true or false here; R4, STU3 and the non-FHIR provider
     * types return false.
     */
    override fun isSupported(provider: DataProvider): Boolean = when (provider.providerType) {
        DataProviderType.SMARTSandboxDSTU2,
        DataProviderType.SMARTSandboxDSTU2NoProcedures,
        DataProviderType.LocalDevSandboxDSTU2,
        DataProviderType.EpicSandboxDSTU2,
        DataProviderType.OpenEpicDSTU2,
        DataProviderType.OpenEpicDSTU2NoProcedures,
        DataProviderType.CernerSandboxDSTU2,
        DataProviderType.VALighthouseDSTU2,
        DataProviderType.LabcorpDSTU2,
        DataProviderType.GenericLabDSTU2 -> true
        DataProviderType.LocalDevSandboxR4,
        DataProviderType.SMARTSandboxR4,
        DataProviderType.EpicSandboxR4,
        DataProviderType.BlueButtonR4,
        DataProviderType.BlueButtonSTU3,
        DataProviderType.CignaR4,
        DataProviderType.OpenMHealth,
        DataProviderType.IHealth,
        DataProviderType.Omron -> false
    }

    /**
     * Order matters: a resource without an id reports ID_MISSING even if its date is also missing,
     * and at most one generic error is reported.
     */
    override fun validate(resource: IBaseResource, recordType: FHIRRecordType, allowFragmentIds: Boolean): List<ValidationError> {
        // Any resource that is not a DSTU2 BaseResource, such as an R4 resource, fails at once
        // with INCORRECT_TYPE.
        val error: ValidationError = if (resource is BaseResource) {
            // A null id element and a null id part both count as a missing id.
            val resourceID = resource.getIdElement()?.idPart
            if (resourceID == null) {
                ValidationError.ID_MISSING
            } else if (!allowFragmentIds && resourceID.contains("#")) {
                ValidationError.INVALID_ID
            } else if (resource.dateIsMissing) {
                ValidationError.DATE_MISSING
            } else {
                // hapiError is null when the record type has no branch here or when castResource
                // rejects the resource's class, so a Condition filed as Allergies ends up as
                // INCORRECT_TYPE.
                val hapiError: List<ValidationError>? = when (recordType) {
                    FHIRRecordType.Patient -> {
                        castResource(resource, Patient::class.java)?.let {
                            FhirResourceValidators.validatePatient(it)
                        }
                    }
                    FHIRRecordType.Allergies -> {
                        castResource(resource, AllergyIntolerance::class.java)?.let {
                            FhirResourceValidators.validateAllergyIntolerance(it)
                        }
                    }
                    FHIRRecordType.Conditions -> {
                        castResource(resource, Condition::class.java)?.let {
                            FhirResourceValidators.validateCondition(it)
                        }
                    }
                    FHIRRecordType.DiagnosticReports -> {
                        castResource(resource, DiagnosticReport::class.java)?.let {
                            FhirResourceValidators.validateDiagnosticReport(it)
                        }
                    }
                    FHIRRecordType.Immunizations -> {
                        castResource(resource, Immunization::class.java)?.let {
                            FhirResourceValidators.validateImmunization(it)
                        }
                    }
                    // LaboratoryResults and ClinicalVitals both expect an Observation but run
                    // different checks: full observation validation here, component validation for
                    // vitals.
                    FHIRRecordType.LaboratoryResults -> {
                        castResource(resource, Observation::class.java)?.let {
                            FhirResourceValidators.validateObservation(it)
                        }
                    }
                    FHIRRecordType.MedicationOrders -> {
                        castResource(resource, MedicationOrder::class.java)?.let {
                            FhirResourceValidators.validateMedicationOrder(it)
                        }
                    }
                    FHIRRecordType.MedicationStatements -> {
                        castResource(resource, MedicationStatement::class.java)?.let {
                            FhirResourceValidators.validateMedicationStatement(it)
                        }
                    }
                    FHIRRecordType.Medications -> {
                        castResource(resource, Medication::class.java)?.let {
                            FhirResourceValidators.validateMedication(it)
                        }
                    }
                    FHIRRecordType.ClinicalVitals -> {
                        castResource(resource, Observation::class.java)?.let {
                            FhirResourceValidators.validateObservationComponents(it)
                        }
                    }
                    FHIRRecordType.Procedures -> {
                        castResource(resource, Procedure::class.java)?.let {
                            FhirResourceValidators.validateProcedure(it)
                        }
                    }
                    // These record types have no DSTU2 check here; because this when also has no
                    // else, a new FHIRRecordType must be placed in some branch before the code
                    // compiles.
                    FHIRRecordType.MedicationRequests,
                    FHIRRecordType.Coverage,
                    FHIRRecordType.Composition,
                    FHIRRecordType.Practitioner,
                    FHIRRecordType.Organization,
                    FHIRRecordType.PractitionerRole,
                    FHIRRecordType.CarePlan,
                    FHIRRecordType.Goal,
                    FHIRRecordType.DocumentReference,
                    FHIRRecordType.Provenance,
                    FHIRRecordType.Observation,
                    FHIRRecordType.ExplanationOfBenefit -> null
                }
                // These returns leave validate directly, so a type-specific result is never
                // wrapped in the single-error list built below; an empty list from the routine is
                // returned unchanged.
                if (hapiError == null) {
                    return listOf(ValidationError.INCORRECT_TYPE)
                } else {
                    return hapiError
                }
            }
        } else {
            ValidationError.INCORRECT_TYPE
        }

        // Reached only for the generic failures, each of which produces exactly one error.
        return listOf(error)
    }

    // Returns the resource as theType, or null when it is not of that type.
    fun <T : BaseResource> castResource(resource: IBaseResource, theType: Class<T>) : T? =
        if (theType.isAssignableFrom(resource.javaClass)) resource as T else null

}
