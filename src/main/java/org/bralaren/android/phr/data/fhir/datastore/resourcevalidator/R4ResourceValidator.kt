/*
 * Checks that an R4 resource fits its record type, following the same steps as the DSTU2 validator
 * but with R4 model classes and ResourceValidators routines. validate runs the class, id and
 * fragment-id checks, then the date check, then dispatches by record type. The first generic
 * failure is returned alone; otherwise the type-specific list is returned. The covered record
 * types differ: Coverage, ExplanationOfBenefit and MedicationRequests are checked, while
 * MedicationOrders and MedicationStatements are not.
 */
package org.bralaren.android.phr.data.fhir.datastore.resourcevalidator

import app.validation.ValidationError
import app.validation.ResourceValidators
import org.hl7.fhir.instance.model.api.IBaseResource
import org.hl7.fhir.r4.model.AllergyIntolerance
import org.hl7.fhir.r4.model.BaseResource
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
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderType
import org.bralaren.android.phr.data.fhir.util.dateIsMissing
import timber.log.Timber

class R4ResourceValidator : HAPIFHIRResourceValidator {

    /**
     * Only these three provider types return true; every other type, including the other R4 and
     * STU3 provider types, falls to else, so those need another validator in the factory's list.
     */
    override fun isSupported(provider: DataProvider): Boolean = when (provider.providerType) {
        DataProviderType.SMARTSandboxR4,
        DataProviderType.BlueButtonR4,
        DataProviderType.CignaR4 -> true
        else -> false
    }

    override fun validate(resource: IBaseResource, recordType: FHIRRecordType, allowFragmentIds: Boolean): List<ValidationError> {
        // A DSTU2 resource or any other non-R4 resource fails here with INCORRECT_TYPE.
        val error: ValidationError = if (resource is BaseResource) {
            val resourceID = resource.getIdElement()?.idPart
            if (resourceID == null) {
                ValidationError.ID_MISSING
            } else if (!allowFragmentIds && resourceID.contains("#")) {
                ValidationError.INVALID_ID
            } else {
                // The date check may throw; any Throwable is logged through Timber and reported as
                // DATE_MISSING, so a failure inside dateIsMissing does not escape validate.
                try {
                    if (resource.dateIsMissing()) {
                        return listOf(ValidationError.DATE_MISSING)
                    }
                } catch (err: Throwable) {
                    Timber.e(err)
                    return listOf(ValidationError.DATE_MISSING)
                }

                // Each branch yields null when castResource rejects the class, for example a
                // Condition filed under Procedures, which becomes INCORRECT_TYPE below.
                val hapiError = when (recordType) {
                    FHIRRecordType.Patient -> {
                        castResource(resource, Patient::class.java)?.let {
                            ResourceValidators.validatePatient(it)
                        }
                    }
                    FHIRRecordType.Coverage -> {
                        castResource(resource, Coverage::class.java)?.let {
                            ResourceValidators.validateCoverage(it)
                        }
                    }
                    FHIRRecordType.ExplanationOfBenefit -> {
                        castResource(resource, ExplanationOfBenefit::class.java)?.let {
                            ResourceValidators.validateExplanationOfBenefit(it)
                        }
                    }
                    FHIRRecordType.Allergies -> {
                        castResource(resource, AllergyIntolerance::class.java)?.let {
                            ResourceValidators.validateAllergyIntolerance(it)
                        }
                    }
                    FHIRRecordType.Conditions -> {
                        castResource(resource, Condition::class.java)?.let {
                            ResourceValidators.validateCondition(it)
                        }
                    }
                    FHIRRecordType.DiagnosticReports -> {
                        castResource(resource, DiagnosticReport::class.java)?.let {
                            ResourceValidators.validateDiagnosticReport(it)
                        }
                    }
                    FHIRRecordType.Immunizations -> {
                        castResource(resource, Immunization::class.java)?.let {
                            ResourceValidators.validateImmunization(it)
                        }
                    }
                    // LaboratoryResults and ClinicalVitals share the Observation class but run
                    // different routines, so the record type, not the resource class, picks the
                    // check.
                    FHIRRecordType.LaboratoryResults -> {
                        castResource(resource, Observation::class.java)?.let {
                            ResourceValidators.validateObservation(it)
                        }
                    }
                    FHIRRecordType.MedicationRequests -> {
                        castResource(resource, MedicationRequest::class.java)?.let {
                            ResourceValidators.validateMedicationRequest(it)
                        }
                    }
                    FHIRRecordType.Medications -> {
                        castResource(resource, Medication::class.java)?.let {
                            ResourceValidators.validateMedication(it)
                        }
                    }
                    FHIRRecordType.ClinicalVitals -> {
                        castResource(resource, Observation::class.java)?.let {
                            ResourceValidators.validateVitalSignsObservation(it)
                        }
                    }
                    FHIRRecordType.Procedures -> {
                        castResource(resource, Procedure::class.java)?.let {
                            ResourceValidators.validateProcedure(it)
                        }
                    }
                    else -> {
                        return listOf(ValidationError.INCORRECT_TYPE)
                    }
                }

                // Returning here skips the single-error wrap at the end; the routine's list, even
                // if empty, is the result.
                if (hapiError == null) {
                    return listOf(ValidationError.INCORRECT_TYPE)
                } else {
                    return hapiError
                }
            }

        } else {
            ValidationError.INCORRECT_TYPE
        }

        // Only the class, id and fragment-id failures reach this line; the date and type-specific
        // outcomes have already returned.
        return listOf(error)
    }

    // Returns the resource as theType, or null when it is not of that type.
    fun <T : BaseResource> castResource(resource: IBaseResource, theType: Class<T>) : T? =
        if (theType.isAssignableFrom(resource.javaClass)) resource as T else null

}
