/*
 * Validates FHIR DSTU2 resources for the provider types that serve that format. isSupported
 * decides, per provider type, whether this validator applies. validate then runs checks common to
 * every resource: the resource must be a DSTU2 BaseResource, it must have an id, the id must
 * contain no '#', and the resource must have a date. After that it dispatches on the record type
 * to the matching FhirResourceValidators check, and castResource narrows the resource to the
 * expected class first. A failed common check or a class mismatch returns a one-element error list
 * without running any per-type validation.
 */
package org.bralaren.android.phr.data.fhir.datastore.resourcevalidator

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
import app.fhir.validation.FhirResourceValidators
import app.validation.ValidationError

class ArgonautR2ResourceValidator : HAPIFHIRResourceValidator {
    /**
     * The when has no else branch, so a newly added DataProviderType must be placed in one of
     * these groups before this compiles.
     */
    override fun isSupported(provider: DataProvider): Boolean {
        return when (provider.providerType) {
            // The STU3 provider is rejected alongside the R4 and non-FHIR providers below.
            DataProviderType.BlueButtonSTU3 -> false

            DataProviderType.BlueButtonR4,
            DataProviderType.CignaR4,
            DataProviderType.EpicSandboxR4,
            DataProviderType.LocalDevSandboxR4,
            DataProviderType.OpenMHealth,
            DataProviderType.IHealth,
            DataProviderType.Omron,
            DataProviderType.SMARTSandboxR4 -> false

            // Only these DSTU2 provider types get this validator, including the variants without
            // procedures.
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
        }
    }

    /**
     * Returns an empty list only when the per-type validator finds nothing. Each common check
     * stops at its first failure and returns exactly one error.
     */
    override fun validate(
        resource: IBaseResource,
        recordType: FHIRRecordType,
        forStorage: Boolean
    ): List<ValidationError> {
        // Resources from other FHIR models, such as STU3 or R4 classes, are not dstu2 BaseResource
        // instances, so they fail here with INCORRECT_TYPE.
        if (resource !is BaseResource) {
            return listOf(ValidationError.INCORRECT_TYPE)
        }

        // Both a null idElement and a null idPart lead to ID_MISSING.
        val resourceId = resource.idElement?.idPart ?: return listOf(ValidationError.ID_MISSING)

        // A '#' anywhere in the id, for example "abc#1", gives INVALID_ID even when the rest of
        // the resource is valid.
        if (resourceId.contains("#")) {
            return listOf(ValidationError.INVALID_ID)
        }

        // This date check runs before the record type is looked at, so it applies to every record
        // type alike.
        if (resource.dateIsMissing) {
            return listOf(ValidationError.DATE_MISSING)
        }

        // The record type picks the expected class, and the resource must match it. For example, a
        // Patient passed with recordType Allergies fails the AllergyIntolerance cast and yields
        // INCORRECT_TYPE.
        return when (recordType) {
            FHIRRecordType.Patient -> {
                val patient = castResource(resource, Patient::class.java)

                return if (patient != null) {
                    FhirResourceValidators
                        .validatePatient(patient)
                } else {
                    listOf(ValidationError.INCORRECT_TYPE)
                }
            }

            FHIRRecordType.Allergies -> {
                val allergyIntolerance = castResource(resource, AllergyIntolerance::class.java)

                return if (allergyIntolerance != null) {
                    FhirResourceValidators
                        .validateAllergyIntolerance(allergyIntolerance)
                } else {
                    listOf(ValidationError.INCORRECT_TYPE)
                }
            }

            // Clinical vitals and laboratory results both arrive as Observation resources. Vitals
            // go to validateObservationComponents, while lab results below go to
            // validateObservation.
            FHIRRecordType.ClinicalVitals -> {
                val observation = castResource(resource, Observation::class.java)

                return if (observation != null) {
                    FhirResourceValidators
                        .validateObservationComponents(observation)
                } else {
                    listOf(ValidationError.INCORRECT_TYPE)
                }
            }
            FHIRRecordType.Conditions -> {
                val condition = castResource(resource, Condition::class.java)

                return if (condition != null) {
                    FhirResourceValidators
                        .validateCondition(condition)
                } else {
                    listOf(ValidationError.INCORRECT_TYPE)
                }
            }
            FHIRRecordType.Immunizations -> {
                val immunization = castResource(resource, Immunization::class.java)

                return if (immunization != null) {
                    FhirResourceValidators
                        .validateImmunization(immunization)
                } else {
                    listOf(ValidationError.INCORRECT_TYPE)
                }
            }
            FHIRRecordType.DiagnosticReports -> {
                val diagnosticReport = castResource(resource, DiagnosticReport::class.java)

                return if (diagnosticReport != null) {
                    FhirResourceValidators
                        .validateDiagnosticReport(diagnosticReport)
                } else {
                    listOf(ValidationError.INCORRECT_TYPE)
                }
            }
            // This branch uses the same Observation cast as ClinicalVitals but calls a different
            // validator, so the record type alone decides which rules apply.
            FHIRRecordType.LaboratoryResults -> {
                val labResult = castResource(resource, Observation::class.java)

                return if (labResult != null) {
                    FhirResourceValidators
                        .validateObservation(labResult)
                } else {
                    listOf(ValidationError.INCORRECT_TYPE)
                }
            }
            // MedicationOrder is the DSTU2 resource class for prescriptions, and it is checked
            // with its own validator.
            FHIRRecordType.MedicationOrders -> {
                val medicationOrder = castResource(resource, MedicationOrder::class.java)

                return if (medicationOrder != null) {
                    FhirResourceValidators
                        .validateMedicationOrder(medicationOrder)
                } else {
                    listOf(ValidationError.INCORRECT_TYPE)
                }
            }
            FHIRRecordType.MedicationStatements -> {
                val medicationStatement = castResource(resource, MedicationStatement::class.java)

                return if (medicationStatement != null) {
                    FhirResourceValidators
                        .validateMedicationStatement(medicationStatement)
                } else {
                    listOf(ValidationError.INCORRECT_TYPE)
                }
            }
            FHIRRecordType.Medications -> {
                val medication = castResource(resource, Medication::class.java)

                return if (medication != null) {
                    FhirResourceValidators
                        .validateMedication(medication)
                } else {
                    listOf(ValidationError.INCORRECT_TYPE)
                }
            }
            FHIRRecordType.Procedures -> {
                val procedure = castResource(resource, Procedure::class.java)

                return if (procedure != null) {
                    FhirResourceValidators
                        .validateProcedure(procedure)
                } else {
                    listOf(ValidationError.INCORRECT_TYPE)
                }
            }
            else -> {
                // Every record type not listed above is rejected, even when the resource itself
                // passed all the common checks.
                listOf(ValidationError.INCORRECT_TYPE)
            }
        }
    }

    // Returns the resource as the given type, or null if it is not an instance of it
    @Suppress("UNCHECKED_CAST")
    fun <T: BaseResource> castResource(resource: IBaseResource, theType: Class<T>): T? {
        // isAssignableFrom also accepts subclasses of the requested class, so a subclass of
        // Observation would pass the Observation cast.
        return if (theType.isAssignableFrom(resource.javaClass)) {
            // The unchecked cast is guarded by the assignability test above, which is why the
            // warning is suppressed.
            resource as T
        } else {
            null
        }
    }
}
