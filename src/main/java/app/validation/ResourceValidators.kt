/*
 * Checks FHIR R4 resources of several kinds and returns one ValidationError for each kind of
 * problem found, or an empty list when none is found. Each validator is a stateless companion
 * function that reads fields from the resource, adds errors, and converts them to a list. Most
 * collect into a Set, so a repeated error appears once and keeps its first insertion order.
 * validateMedicationRequest calls isValidReference when a medication reference has no resolved
 * resource.
 */
package app.validation

import java.util.Locale
import org.hl7.fhir.r4.model.AllergyIntolerance
import org.hl7.fhir.r4.model.CodeableConcept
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
import org.hl7.fhir.r4.model.Reference

class ResourceValidators {
    companion object {
        /**
         * Only the name list is inspected; an empty one yields MISSING_IDENTIFIER, and identifiers
         * themselves are never examined.
         */
        fun validatePatient(resource: Patient): List<ValidationError> {
            var errors = emptyList<ValidationError>()
            if (resource.name.isEmpty()) errors = errors + ValidationError.MISSING_IDENTIFIER
            return errors
        }

        /**
         * The two checks are independent, so a resource lacking both patient and code returns
         * PATIENT_REF_MISSING followed by MISSING_SUBSTANCE.
         */
        fun validateAllergyIntolerance(resource: AllergyIntolerance): List<ValidationError> {
            var errors = emptyList<ValidationError>()
            if (!resource.hasPatient()) errors = errors + ValidationError.PATIENT_REF_MISSING
            if (!resource.hasCode()) errors = errors + ValidationError.MISSING_SUBSTANCE
            return errors
        }

        /**
         * Performs no checks, so any Coverage passes.
         */
        fun validateCoverage(resource: Coverage): List<ValidationError> {
            return emptyList()
        }

        /**
         * Performs no checks, so any ExplanationOfBenefit passes.
         */
        fun validateExplanationOfBenefit(resource: ExplanationOfBenefit): List<ValidationError> {
            return emptyList()
        }

        fun validateCondition(resource: Condition): List<ValidationError> {
            // The set preserves insertion order, so the subject error, when present, is listed
            // before the code error.
            var errors = emptySet<ValidationError>()

            if (resource.subject.isEmpty) errors = errors + ValidationError.PATIENT_REF_MISSING

            if (resource.code.isEmpty) {
                errors = errors + ValidationError.MISSING_CODE
            } else {
                // A coding counts only when it has both system and code; for example, a coding
                // with a system but no code value leaves the check failing and adds MISSING_CODE.
                val issue =
                    resource.code.coding.isEmpty() || !resource.code.coding.any { it.isEmpty.not() && it.hasSystem() && it.hasCode() }
                if (issue) errors = errors + ValidationError.MISSING_CODE
            }

            return errors.toList()
        }

        fun validateDiagnosticReport(resource: DiagnosticReport): List<ValidationError> {
            var errors: Set<ValidationError> = emptySet()
            // Only the subject is checked for this resource type.
            if(resource.hasSubject().not()) errors += ValidationError.PATIENT_REF_MISSING
            return errors.toList()
        }

        fun validateMedicationRequest(resource: MedicationRequest): List<ValidationError> {
            var errors: Set<ValidationError> = emptySet()

            if (resource.hasSubject().not()) errors += ValidationError.PATIENT_REF_MISSING

            // Medication is a choice of concept or reference; when neither is present, the
            // resource gets MISSING_MEDICATION and no reference check runs.
            if (resource.hasMedicationCodeableConcept().not() && resource.hasMedicationReference().not()) {
                errors += ValidationError.MISSING_MEDICATION
            } else {
                // The concept branch is taken first, so when both forms are present the reference
                // is never checked.
                when {
                    resource.hasMedicationCodeableConcept() -> {
                        if (resource.medicationCodeableConcept.isEmpty) {
                            errors += ValidationError.MISSING_MEDICATION
                        }
                    }

                    resource.hasMedicationReference() -> {
                        val reference = resource.medicationReference
                        // A resolved resource must be a Medication; an unresolved one needs a well-formed reference
                        val invalid = reference.resource?.let {
                            // Accepts Medication or any subclass; any other resolved resource type
                            // makes the reference invalid.
                            !Medication::class.java.isAssignableFrom(it::class.java)
                        } ?: !isValidReference(reference)
                        if (invalid) {
                            errors += ValidationError.INVALID_REFERENCE
                        }
                    }
                }
            }

            return errors.toList()
        }

        /**
         * The reference string must parse to both a resource type and an id: "Medication/123"
         * passes, while a bare "123" has no resource type and fails.
         */
        fun isValidReference(reference: Reference): Boolean {
            if (reference.hasReference().not()) {
                return false
            }

            if (reference.referenceElement.idPart == null) {
                return false
            }

            if (reference.referenceElement.resourceType == null) {
                return false
            }

            return true
        }

        fun validateMedication(resource: Medication): List<ValidationError> {
            var errors: Set<ValidationError> = emptySet()
            // Unlike Condition, a coding here only needs a system, not a code value; an absent
            // code and a code without a qualifying coding both give MISSING_MEDICATION.
            if (resource.hasCode()) {
                val issue =
                    resource.code.coding.isEmpty() || !resource.code.coding.any { it.isEmpty.not() && it.hasSystem() }
                if (issue) errors += ValidationError.MISSING_MEDICATION
            } else {
                errors += ValidationError.MISSING_MEDICATION
            }
            return errors.toList()
        }

        fun validateProcedure(resource: Procedure): List<ValidationError> {
            var errors: Set<ValidationError> = emptySet()
            if (resource.hasSubject().not()) errors += ValidationError.PATIENT_REF_MISSING

            // Same coding rule as Medication, but both failure cases report INVALID_CODE.
            if (resource.hasCode()) {
                val issue =
                    resource.code.coding.isEmpty() || !resource.code.coding.any { it.isEmpty.not() && it.hasSystem() }
                if (issue) errors += ValidationError.INVALID_CODE
            } else {
                errors += ValidationError.INVALID_CODE
            }

            return errors.toList()
        }

        fun validateImmunization(resource: Immunization): List<ValidationError> {
            var errors: Set<ValidationError> = emptySet()
            if (!resource.hasPatient()) errors += ValidationError.PATIENT_REF_MISSING
            // An absent vaccine code, an empty coding list, or no coding with a code and a system
            // beginning with the CVX URI all give INVALID_CODE.
            if (resource.hasVaccineCode()) {
                if (resource.vaccineCode.coding.isEmpty()) {
                    errors += ValidationError.INVALID_CODE
                } else {
                    val issue = !resource.vaccineCode.coding.any {
                        it.isEmpty.not()
                                && it.hasSystem()
                                && it.hasCode()
                                && it.system.startsWith("http://hl7.org/fhir/sid/cvx")
                    }
                    if (issue) errors += ValidationError.INVALID_CODE
                }
            } else {
                errors += ValidationError.INVALID_CODE
            }
            return errors.toList()
        }

        fun validateVitalSignsObservation(resource: Observation): List<ValidationError> {
            var errors: Set<ValidationError> = emptySet()
            if (resource.hasSubject().not()) errors += ValidationError.PATIENT_REF_MISSING
            if (resource.category.isEmpty()) {
                errors += ValidationError.MISSING_CATEGORY
            } else {
                // Exactly one category is required; two categories give INVALID_CATEGORY even if
                // one of them is vital-signs.
                val issue = if (resource.category.size != 1) {
                    true
                } else {
                    val category = resource.category.first()
                    category.coding.isEmpty() || !category.coding.any {
                        it.isEmpty.not()
                                && it.hasSystem()
                                && it.hasCode()
                                && it.system.startsWith("http://terminology.hl7.org/CodeSystem/observation-category")
                                && it.code.lowercase(Locale.US) == "vital-signs"
                    }
                }
                if (issue) errors += ValidationError.INVALID_CATEGORY
            }

            // Each checked code must carry at least one complete LOINC coding
            fun checkLoincCode(code: CodeableConcept?) {
                // Returns early so a missing code is reported only as MISSING_CODE, never also as
                // INVALID_CODE; the local function adds to the enclosing errors set.
                if (code == null || code.isEmpty) {
                    errors += ValidationError.MISSING_CODE
                    return
                }
                // A LOINC coding must have both system and code, so a LOINC system with no code
                // still fails.
                val issue = !code.coding.any {
                    it.isEmpty.not() && it.hasSystem() && it.hasCode() && it.system.startsWith("http://loinc.org")
                }
                if (issue)  errors += ValidationError.INVALID_CODE
            }

            // When components exist, only their codes are checked and the top-level code is
            // ignored; with three components, two lacking LOINC, INVALID_CODE still appears once
            // because errors is a set.
            if (resource.component.isEmpty()) {
                checkLoincCode(resource.code)
            } else {
                resource.component.forEach {
                    checkLoincCode(it.code)
                }
            }

            return errors.toList()
        }

        /**
         * Follows the same one-category rule as the vital-signs check but requires the
         * "laboratory" code, and has no component handling.
         */
        fun validateObservation(resource: Observation): List<ValidationError> {
            var errors: Set<ValidationError> = emptySet()
            if (resource.category.isEmpty()) {
                errors += ValidationError.MISSING_CATEGORY
            } else {
                val issue = if (resource.category.size != 1) {
                    true
                } else {
                    val category = resource.category.first()
                    category.coding.isEmpty() || !category.coding.any {
                        it.isEmpty.not()
                                && it.hasSystem()
                                && it.hasCode()
                                && it.system.startsWith("http://terminology.hl7.org/CodeSystem/observation-category")
                                && it.code.lowercase(Locale.US) == "laboratory"
                    }
                }
                if (issue) errors += ValidationError.INVALID_CATEGORY
            }

            // Only the presence of the code is checked here; its codings and system are not
            // examined.
            if (resource.hasCode().not()) errors += ValidationError.INVALID_CODE

            // The subject check runs last, so PATIENT_REF_MISSING follows any category or code
            // errors in the result.
            if (resource.hasSubject().not()) errors += ValidationError.PATIENT_REF_MISSING

            return errors.toList()
        }
    }
}
