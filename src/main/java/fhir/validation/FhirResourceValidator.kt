/*
 * Checks DSTU2 FHIR resources of ten kinds for required fields and expected coding systems. Each
 * check returns a list of ValidationError values, which is empty when the resource passes. Every
 * check is a stateless function on the companion object, so callers pick the one for the
 * resource's type and may call them in any order. Most checks gather errors in a set, so a rule
 * that fails several times is reported once, and then copy it to a list. The medication order and
 * statement checks share hasValidReference for medication references that are not resolved.
 */
package fhir.validation

import app.validation.ValidationError
import org.hl7.fhir.dstu2.model.AllergyIntolerance
import org.hl7.fhir.dstu2.model.CodeableConcept
import org.hl7.fhir.dstu2.model.Condition
import org.hl7.fhir.dstu2.model.DiagnosticReport
import org.hl7.fhir.dstu2.model.Immunization
import org.hl7.fhir.dstu2.model.Medication
import org.hl7.fhir.dstu2.model.MedicationOrder
import org.hl7.fhir.dstu2.model.MedicationStatement
import org.hl7.fhir.dstu2.model.Observation
import org.hl7.fhir.dstu2.model.Patient
import org.hl7.fhir.dstu2.model.Procedure
import org.hl7.fhir.dstu2.model.Reference

class FhirResourceValidator {

    companion object Validators {
        /**
         * Only the name list is inspected, and an empty list adds MISSING_IDENTIFIER.
         */
        fun checkPatient(resource: Patient): List<ValidationError> {
            val errors = mutableListOf<ValidationError>()

            if (resource.name.isEmpty()) {
                errors += ValidationError.MISSING_IDENTIFIER
            }

            return errors
        }

        fun checkObservation(resource: Observation): List<ValidationError> {
            val errors = mutableSetOf<ValidationError>()

            // An empty category gives MISSING_CATEGORY. Otherwise some coding must be non-empty,
            // carry both a system and a code, have a system under the observation-category prefix
            // and have the code "laboratory" in any letter case, or INVALID_CATEGORY is added.
            if (resource.category.isEmpty) errors += ValidationError.MISSING_CATEGORY
            else if (resource.category.coding.isEmpty() || !resource.category.coding.any {
                    !it.isEmpty &&
                            it.hasSystem() && it.hasCode() &&
                            it.system.startsWith("http://hl7.org/fhir/observation-category") &&
                            it.code.lowercase() == "laboratory"
                }) errors += ValidationError.INVALID_CATEGORY
            // Value, code and subject are tested independently of the category and of each other,
            // so one observation can yield up to four errors.
            if (!resource.hasValue()) errors += ValidationError.MISSING_VALUE
            if (!resource.hasCode()) errors += ValidationError.INVALID_CODE
            if (!resource.hasSubject()) errors += ValidationError.PATIENT_REF_MISSING

            return errors.toList()
        }

        fun checkVitalSignsObservation(resource: Observation): List<ValidationError> {
            val errors = mutableSetOf<ValidationError>()
            if (!resource.hasSubject()) errors += ValidationError.PATIENT_REF_MISSING

            // This is the same category rule as the laboratory check, but the expected code is
            // "vital-signs".
            if (resource.category.isEmpty) errors += ValidationError.MISSING_CATEGORY
            else if (resource.category.coding.isEmpty() || !resource.category.coding.any {
                    !it.isEmpty &&
                            it.hasSystem() && it.hasCode() &&
                            it.system.startsWith("http://hl7.org/fhir/observation-category") &&
                            it.code.lowercase() == "vital-signs"
                }) errors += ValidationError.INVALID_CATEGORY

            // Component codes are checked when present; the observation's own code only when it has no related entries
            val coding: List<CodeableConcept?> = if (resource.component.isEmpty()) {
                // For example, with no components and no related entries the observation's own
                // code is checked. With no components but one related entry, no code is checked.
                // With three components, each of the three component codes is checked.
                if (resource.related.isEmpty()) listOf(resource.code) else emptyList()
            } else
                resource.component.map { it.code }

            // A null or empty concept adds MISSING_CODE. A concept with no non-empty coding that
            // has a code and a LOINC system adds INVALID_CODE. Because errors is a set, two
            // failing components still give one entry.
            coding.forEach { concept ->
                if (concept == null || concept.isEmpty) errors += ValidationError.MISSING_CODE
                else if (concept.coding.isEmpty() || !concept.coding.any {
                    !it.isEmpty && it.hasSystem() && it.hasCode() && it.system.startsWith("http://loinc.org")
                }) errors += ValidationError.INVALID_CODE
            }

            return errors.toList()
        }

        fun checkDiagnosticReport(resource: DiagnosticReport): List<ValidationError> {
            val errors = mutableSetOf<ValidationError>()
            if (!resource.hasSubject()) errors += ValidationError.PATIENT_REF_MISSING

            return errors.toList()
        }

        fun checkProcedure(resource: Procedure): List<ValidationError> {
            val errors = mutableSetOf<ValidationError>()
            if (!resource.hasSubject()) errors += ValidationError.PATIENT_REF_MISSING

            // Only a non-empty coding with a system is required here; a code value is not.
            if (!resource.hasCode() || resource.code.coding.isEmpty() || !resource.code.coding.any {
                    !it.isEmpty && it.hasSystem()
                }) errors += ValidationError.INVALID_CODE

            return errors.toList()
        }

        fun checkImmunization(resource: Immunization): List<ValidationError> {
            val errors = mutableSetOf<ValidationError>()

            if (!resource.hasPatient()) errors += ValidationError.PATIENT_REF_MISSING

            // The vaccine code must include a coding with a code under the CVX system prefix.
            if (!resource.hasVaccineCode() || resource.vaccineCode.coding.isEmpty() || !resource.vaccineCode.coding.any {
                    !it.isEmpty && it.hasSystem() && it.hasCode() && it.system.startsWith("http://hl7.org/fhir/sid/cvx")
                }) errors += ValidationError.INVALID_CODE

            return errors.toList()
        }

        fun checkMedicationOrder(resource: MedicationOrder): List<ValidationError> {
            val errors = mutableSetOf<ValidationError>()

            if (!resource.hasPatient()) errors += ValidationError.PATIENT_REF_MISSING

            // When both forms are present, the codeable concept is judged and the reference is
            // ignored. The reference is judged only when no concept exists.
            if (!resource.hasMedicationCodeableConcept() && !resource.hasMedicationReference())
                errors += ValidationError.MISSING_MEDICATION
            else if (resource.hasMedicationCodeableConcept()) {
                if (resource.medicationCodeableConcept.isEmpty)
                    errors += ValidationError.MISSING_MEDICATION
            } else if (resource.hasMedicationReference()) {
                // A reference that already holds a resolved resource is judged by type alone, so
                // anything but a Medication gives INVALID_REFERENCE. An unresolved one falls back
                // to hasValidReference. For example, "Medication/123" passes, while a bare "123"
                // fails because it has no resource type.
                if (resource.medicationReference.resource?.let { it !is Medication } ?: !hasValidReference(resource.medicationReference)
                )
                    errors += ValidationError.INVALID_REFERENCE
            }

            return errors.toList()
        }

        fun checkMedication(resource: Medication): List<ValidationError> {
            val errors = mutableSetOf<ValidationError>()

            if (!(resource.hasCode() && resource.code.coding.isNotEmpty() && resource.code.coding.any { !it.isEmpty && it.hasSystem() }))
                errors += ValidationError.MISSING_MEDICATION

            return errors.toList()
        }

        /**
         * These are the same patient and medication rules as checkMedicationOrder, applied to a
         * statement.
         */
        fun checkMedicationStatement(resource: MedicationStatement): List<ValidationError> {
            val errors = mutableSetOf<ValidationError>()

            if (!resource.hasPatient()) errors += ValidationError.PATIENT_REF_MISSING

            if (!resource.hasMedicationCodeableConcept() && !resource.hasMedicationReference())
                errors += ValidationError.MISSING_MEDICATION
            else if (resource.hasMedicationCodeableConcept()) {
                if (resource.medicationCodeableConcept.isEmpty)
                    errors += ValidationError.MISSING_MEDICATION
            } else if (resource.hasMedicationReference()) {
                if (resource.medicationReference.resource?.let { it !is Medication } ?: !hasValidReference(resource.medicationReference)
                )
                    errors += ValidationError.INVALID_REFERENCE
            }

            return errors.toList()
        }

        fun checkCondition(resource: Condition): List<ValidationError> {
            val errors = mutableSetOf<ValidationError>()

            // Here emptiness of the patient reference decides, not hasPatient.
            if (resource.patient.isEmpty) errors += ValidationError.PATIENT_REF_MISSING

            // Any non-empty coding with both system and code passes. The system itself is not
            // constrained, and a failure is reported as MISSING_CODE rather than INVALID_CODE.
            if (resource.code.isEmpty || resource.code.coding.isEmpty() || !(resource.code.coding.isNotEmpty() && resource.code.coding.any { !it.isEmpty && it.hasSystem() && it.hasCode() }))
                errors += ValidationError.MISSING_CODE

            return errors.toList()

        }

        fun checkAllergyIntolerance(resource: AllergyIntolerance): List<ValidationError> {
            // A plain list is enough here because each rule adds its error at most once.
            val errors = mutableListOf<ValidationError>()

            if (!resource.hasPatient()) errors += ValidationError.PATIENT_REF_MISSING
            if (!resource.hasSubstance()) errors += ValidationError.MISSING_SUBSTANCE

            return errors
        }

        /**
         * Returns true only when a reference string exists and parsing it yields both an id part
         * and a resource type. The check does not verify that the target exists.
         */
        fun hasValidReference(reference: Reference): Boolean {
            return if (!reference.hasReference() || reference.referenceElement.idPart == null || reference.referenceElement.resourceType == null) false
            else true
        }

    }

}
