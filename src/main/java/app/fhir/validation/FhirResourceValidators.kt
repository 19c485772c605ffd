/*
 * Checks DSTU2 FHIR resources for required content and returns the ValidationError codes found,
 * with one independent function per resource type and no state shared between calls. Each function
 * builds an immutable collection and grows it with +=. Most functions use a set, so a code raised
 * twice appears once, in order of first insertion; the allergy and patient checks use a list, so
 * repeats stay. Coded fields follow one pattern: at least one coding, every coding complete, then
 * at least one coding whose system contains a given URL. isReferenceValid serves both medication
 * checks, and validateObservationComponents runs a local helper over the observation itself or
 * over each of its components.
 */
package app.fhir.validation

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
import org.hl7.fhir.dstu2.model.Quantity
import org.hl7.fhir.dstu2.model.Reference
import org.hl7.fhir.dstu2.model.Type
import java.util.Locale

/**
 * The class has no state; every function sits in the companion object, so callers reach them
 * through the class name without an instance.
 */
class FhirResourceValidators {

    companion object ResourceValidator {

        /**
         * Each missing field adds exactly one entry to the list, so the result holds at most three
         * errors.
         */
        fun validateAllergyIntolerance(resource: AllergyIntolerance): List<ValidationError> {
            var errors = listOf<ValidationError>()

            if (!resource.hasPatient()) {
                errors += ValidationError.PATIENT_REF_MISSING
            }

            if (!resource.hasSubstance()) {
                errors += ValidationError.MISSING_SUBSTANCE
            }

            // A status set to the NULL enum constant counts as missing, just like an unset status.
            if (!resource.hasStatus() || resource.status == AllergyIntolerance.AllergyIntoleranceStatus.NULL) {
                errors += ValidationError.MISSING_STATUS
            }

            return errors
        }

        fun validateCondition(resource: Condition): List<ValidationError> {
            // The set collapses repeated codes, and toList keeps the order in which each code was
            // first added.
            var errors = setOf<ValidationError>()

            if (resource.patient.isEmpty) {
                errors += ValidationError.PATIENT_REF_MISSING
            }

            // Any coding lacking a system or code fails the whole code, even when other codings
            // are complete; an absent code, an empty coding list and an incomplete coding all give
            // MISSING_CODE.
            if (!resource.code.isEmpty) {
                val coding = resource.code.coding
                if (coding.size == 0) {
                    errors += ValidationError.MISSING_CODE
                } else if (coding.any { it.isEmpty || !it.hasSystem() || !it.hasCode() }) {
                    errors += ValidationError.MISSING_CODE
                }
            } else {
                errors += ValidationError.MISSING_CODE
            }

            // Both a null status and the NULL constant give INVALID_VERIFICATION_STATUS; any real
            // status passes this step.
            val status = resource.verificationStatus
            if (status != null) {
                when (status) {
                    Condition.ConditionVerificationStatus.NULL -> {
                        errors += ValidationError.INVALID_VERIFICATION_STATUS
                    }
                    else -> {}
                }
            } else {
                errors += ValidationError.INVALID_VERIFICATION_STATUS
            }

            val clinicalStatus = resource.clinicalStatus
            val validClinicalStatuses = setOf("active", "relapse", "remission", "resolved")

            // For entered-in-error, a clinical status must be absent and the function returns
            // early, skipping the allowed-value check below; for example ENTEREDINERROR with
            // "active" gives INVALID_CLINICAL_STATUS, while ENTEREDINERROR with null adds nothing.
            when (status) {
                Condition.ConditionVerificationStatus.ENTEREDINERROR -> {
                    if (clinicalStatus != null) {
                        errors += ValidationError.INVALID_CLINICAL_STATUS
                    }
                    return errors.toList()
                }
                else -> {}
            }
            // The match is exact and case-sensitive, so "Active" or an empty string fails.
            if (clinicalStatus == null || !validClinicalStatuses.contains(clinicalStatus)) {
                    errors += ValidationError.INVALID_CLINICAL_STATUS
            }

            return errors.toList()
        }

        /**
         * Requires a non-NULL status, a subject, an effective time and an issued time.
         */
        fun validateDiagnosticReport(resource: DiagnosticReport): List<ValidationError> {
            var errors = setOf<ValidationError>()

            // Report status (required)
            when (resource.status) {
                null,
                DiagnosticReport.DiagnosticReportStatus.NULL -> {
                    errors += ValidationError.INVALID_STATUS
                }
                else -> {}
            }

            if (!resource.hasSubject()) {
                errors += ValidationError.PATIENT_REF_MISSING
            }

            if (!resource.hasEffective()) {
                errors += ValidationError.DATE_MISSING
            }

            // When both effective and issued are missing, the second DATE_MISSING is absorbed by
            // the set, so the result holds a single DATE_MISSING.
            if (!resource.hasIssued()) {
                errors += ValidationError.DATE_MISSING
            }

            return errors.toList()
        }

        fun validateImmunization(resource: Immunization): List<ValidationError> {
            var errors = setOf<ValidationError>()

            if (!resource.hasStatus()) {
                errors += ValidationError.MISSING_STATUS
            }

            if (!resource.hasDate()) {
                errors += ValidationError.DATE_MISSING
            }

            //VaccineCode
            resource.vaccineCode
            // Every failure in this chain gives the same INVALID_CODE: no vaccine code, no
            // codings, an incomplete coding, or no coding whose system contains the CVX URL; the
            // contains test also accepts longer strings that embed the URL.
            if(resource.hasVaccineCode()) {
                if (resource.vaccineCode.coding.size != 0) {
                    if (resource.vaccineCode.coding.any { it.isEmpty() || !it.hasSystem() || !it.hasCode() }) {
                        errors += ValidationError.INVALID_CODE
                    } else if (resource.vaccineCode.coding.none { it.system.contains("http://hl7.org/fhir/sid/cvx") }) {
                        errors += ValidationError.INVALID_CODE
                    }
                } else
                {
                    errors += ValidationError.INVALID_CODE
                }
            } else {
                errors += ValidationError.INVALID_CODE
            }

            if (!resource.hasPatient()) {
                errors += ValidationError.PATIENT_REF_MISSING
            }

            // The flag only has to be present; an explicit false passes.
            if (!resource.hasWasNotGiven()) {
                errors += ValidationError.MISSING_WAS_NOT_GIVEN
            }

            return errors.toList()
        }

        /**
         * Checks an observation as a laboratory result: status, a laboratory category, a LOINC
         * code, a subject, and either a value or a data absent reason.
         */
        fun validateObservation(resource: Observation): List<ValidationError> {
            var errors = setOf<ValidationError>()

            if (!resource.hasStatus()) {
                errors += ValidationError.MISSING_STATUS
            }

            if (!resource.hasCategory()) {
                errors += ValidationError.MISSING_CATEGORY
            } else {
                // category: only category laboratory allowed
                if (resource.category.coding.size != 0) {
                    // A category passes only when all its codings have system and code and one of
                    // them has the observation-category system with code "laboratory"; Locale.ROOT
                    // makes the lower-casing independent of the default locale, so "LABORATORY"
                    // also passes.
                    if (resource.category.coding.any { it.isEmpty() || !it.hasSystem() || !it.hasCode() }) {
                        errors += ValidationError.INVALID_CATEGORY
                    } else if (resource.category.coding.none { it.getSystem().contains("http://hl7.org/fhir/observation-category") && it.code.toLowerCase(Locale.ROOT) == "laboratory" }) {
                        errors += ValidationError.INVALID_CATEGORY
                    }
                }
                else {
                    errors += ValidationError.INVALID_CATEGORY
                }
            }

            //Code
            if (resource.hasCode()) {
                // code.coding must contain a coding from http://loinc.org
                if (resource.code.coding.size != 0) {
                    // Same three-step pattern as the category; codings can carry other systems as
                    // long as at least one system contains the LOINC URL.
                    if (resource.code.coding.any { it.isEmpty() || !it.hasSystem() || !it.hasCode() }) {
                        errors += ValidationError.INVALID_CODE
                    } else if (resource.code.coding.none { it.system.contains("http://loinc.org") }) {
                        errors += ValidationError.INVALID_CODE
                    }
                } else {
                    errors += ValidationError.INVALID_CODE
                }
            } else {
                errors += ValidationError.INVALID_CODE
            }

            if (!resource.hasSubject()) {
                errors += ValidationError.PATIENT_REF_MISSING
            }

            if (!resource.hasValue()) {
                // Without a value, the data absent reason must have exactly one coding, and it
                // must not be empty; two codings fail even when both are filled in.
                if (!resource.hasDataAbsentReason() || (resource.dataAbsentReason.coding.size != 1) || resource.dataAbsentReason.coding.first().isEmpty()) {
                    errors += ValidationError.INVALID_DATA_ABSENT_REASON
                }
            }
            else {
                // Only two value types are inspected: a Quantity needs its numeric value and a
                // CodeableConcept must not be empty; any other type counts as present. A Quantity
                // carrying only a unit gives INVALID_VALUE.
                val exist = when(val res = resource.value) {
                    is Quantity -> {
                        if (!res.hasValue())
                            false
                        else
                            true
                    }
                    is CodeableConcept -> {
                        if (res.isEmpty)
                            false
                        else
                            true
                    }
                    else -> {
                        true
                    }
                }

                if (!exist)
                    errors += ValidationError.INVALID_VALUE
            }

            return errors.toList()
        }

        /**
         * Requires dateWritten, status, patient and a medication given either as a concept or as a
         * reference.
         */
        fun validateMedicationOrder(resource: MedicationOrder): List<ValidationError> {
            var errors = setOf<ValidationError>()

            if (!resource.hasDateWritten()) {
                errors += ValidationError.DATE_MISSING
            }

            if (!resource.hasStatus()) {
                errors += ValidationError.MISSING_STATUS
            }

            if (!resource.hasPatient()) {
                errors += ValidationError.PATIENT_REF_MISSING
            }

            if(!resource.hasMedicationCodeableConcept() && !resource.hasMedicationReference()) {
                errors += ValidationError.MISSING_MEDICATION
            }
            else  {
                // The concept form is checked first, and the reference form is examined only when
                // no concept is present; an empty concept gives MISSING_MEDICATION.
                if (resource.hasMedicationCodeableConcept()) {
                    val res = resource.medicationCodeableConcept
                    if (res.isEmpty) {
                        errors += ValidationError.MISSING_MEDICATION
                    }
                }
                else if (resource.hasMedicationReference())
                {
                    val reference = resource.medicationReference
                    // A malformed reference string and an attached non-Medication resource both
                    // add INVALID_REFERENCE, which the set stores once.
                    if (!isReferenceValid(reference))
                        errors += ValidationError.INVALID_REFERENCE

                    // The resource held on the reference is only tested when one is attached; a
                    // bare reference string skips the type check.
                    if (reference.resource != null) {
                        if (reference.resource !is Medication) {
                            errors += ValidationError.INVALID_REFERENCE
                        }
                    }
                }

            }

            return errors.toList()
        }

        /**
         * Mirrors the medication order check, with dateAsserted as the required date.
         */
        fun validateMedicationStatement(resource: MedicationStatement): List<ValidationError> {
            var errors = setOf<ValidationError>()

            if (!resource.hasPatient()) {
                errors += ValidationError.PATIENT_REF_MISSING
            }

            if(!resource.hasDateAsserted()) {
                errors += ValidationError.DATE_MISSING
            }

            if(!resource.hasStatus()) {
                errors += ValidationError.MISSING_STATUS
            }

            if(!resource.hasMedicationCodeableConcept() && !resource.hasMedicationReference()) {
                errors += ValidationError.MISSING_MEDICATION
            }
            else  {
                if (resource.hasMedicationCodeableConcept()) {
                    val res = resource.medicationCodeableConcept
                    if (res.isEmpty) {
                        errors += ValidationError.MISSING_MEDICATION
                    }
                }
                else if (resource.hasMedicationReference())
                {
                    val reference = resource.medicationReference
                    // Same reference rules as the order check: a parsable reference string, plus a
                    // Medication type whenever a resource is attached.
                    if (!isReferenceValid(reference))
                        errors += ValidationError.INVALID_REFERENCE

                    if (reference.resource != null) {
                        if (reference.resource !is Medication) {
                            errors += ValidationError.INVALID_REFERENCE
                        }
                    }
                }

            }

            return errors.toList()
        }

        /**
         * A medication needs a code with at least one coding, and every coding must carry a
         * system; unlike the code checks elsewhere, a coding without a code value passes here.
         */
        fun validateMedication(resource: Medication): List<ValidationError> {
            var errors = setOf<ValidationError>()

            if(resource.hasCode()) {
                var medMissing = false
                if (!resource.code.getCoding().isEmpty()) {
                    if (resource.code.coding.any { it.isEmpty() || !it.hasSystem() }) {
                        medMissing = true
                    }
                }
                else {
                    medMissing = true
                }

                if (medMissing) {
                    errors += ValidationError.MISSING_MEDICATION
                }
            }
            else  {
                errors += ValidationError.MISSING_MEDICATION
            }

            return errors.toList()
        }

        /**
         * Uses a list, so repeated codes are kept once per cause.
         */
        fun validatePatient(resource: Patient): List<ValidationError> {
            var errors = listOf<ValidationError>()

            if (resource.identifier.size == 0) {
                errors += ValidationError.MISSING_IDENTIFIER
            }

            // A missing name adds the same code as a missing identifier, so a patient lacking both
            // gets two MISSING_IDENTIFIER entries.
            if (resource.name.size == 0) {
                errors += ValidationError.MISSING_IDENTIFIER
            }

            // Each name with no family part or no given part adds its own entry, so two incomplete
            // names give two CONTAINS_INVALID_NAME entries.
            resource.name.forEach {
                if (it.family.size == 0 ||
                    it.given.size == 0) {
                    errors += ValidationError.CONTAINS_INVALID_NAME
                }
            }

            if (!resource.hasGender()) {
                errors += ValidationError.MISSING_GENDER
            }

            return errors
        }

        /**
         * Requires subject, status, a code whose codings all carry a system, and a performed
         * value; code values inside the codings are not required.
         */
        fun validateProcedure(resource: Procedure): List<ValidationError> {
            var errors = setOf<ValidationError>()

            if (!resource.hasSubject()) {
                errors += ValidationError.PATIENT_REF_MISSING
            }

            if (!resource.hasStatus()) {
                errors += ValidationError.MISSING_STATUS
            }

            if(resource.hasCode()) {
                if (resource.code.coding.size != 0) {
                    if (resource.code.coding.any { it.isEmpty() || !it.hasSystem() }) {
                        errors += ValidationError.INVALID_CODE
                    }
                }
                else {
                    errors += ValidationError.INVALID_CODE
                }
            }
            else  {
                errors += ValidationError.INVALID_CODE
            }

            if (!resource.hasPerformed()) {
                errors += ValidationError.DATE_MISSING
            }

            return errors.toList()
        }

        /**
         * The parsed reference must yield both a resource type and an id, so "Medication/123"
         * passes, while a bare "123" fails because it has no resource type.
         */
        fun isReferenceValid(reference: Reference): Boolean {
            if (!reference.hasReference())
                return false

            if (reference.referenceElement.idPart == null)
                return false

            if (reference.referenceElement.resourceType == null)
                return false

            return true
        }

        /**
         * Checks an observation as vital signs, where each measured value must be a UCUM Quantity
         * coded with LOINC.
         */
        fun validateObservationComponents(resource: Observation): List<ValidationError> {
            var errors = emptySet<ValidationError>()

            if (!resource.hasStatus()) {
                errors += ValidationError.MISSING_STATUS
            }

            if (!resource.hasSubject()) {
                errors += ValidationError.PATIENT_REF_MISSING
            }

            // An empty category gives MISSING_CATEGORY; otherwise it is held to the laboratory
            // rules, but with "vital-signs" as the required code.
            if (!resource.category.isEmpty) {
                // category: only category vital-signs allowed
                if (resource.category.coding.size != 0) {
                    if (resource.category.coding.any { it.isEmpty() || !it.hasSystem() || !it.hasCode() }) {
                        errors += ValidationError.INVALID_CATEGORY
                    } else if (resource.category.coding.none { it.getSystem().contains("http://hl7.org/fhir/observation-category") && it.code.toLowerCase(Locale.ROOT) == "vital-signs" }) {
                        errors += ValidationError.INVALID_CATEGORY
                    }
                }
                else {
                    errors += ValidationError.INVALID_CATEGORY
                }
            } else {
                errors += ValidationError.MISSING_CATEGORY
            }

            // Unlike validateObservation, an effective time is required here.
            if (!resource.hasEffective()) {
                errors += ValidationError.DATE_MISSING
            }

            // The local function reassigns the enclosing errors variable, so every call adds to
            // the same set that is returned at the end.
            fun checkComponent(code: CodeableConcept?, value: Type?, dataAbsentReason: CodeableConcept?) {
                // An absent or empty code gives MISSING_CODE, while a code that is present but
                // malformed, or that has no LOINC coding, gives INVALID_CODE.
                if (code == null || code.isEmpty) {
                    errors += ValidationError.MISSING_CODE
                }
                else {
                    val coding = code.coding
                    if (coding.size == 0) {
                        errors += ValidationError.INVALID_CODE
                    } else if (coding.any { it.isEmpty || !it.hasSystem() || !it.hasCode() }) {
                        errors += ValidationError.INVALID_CODE
                    } else if (coding.none { it.getSystem().contains("http://loinc.org") }) {
                        errors += ValidationError.INVALID_CODE
                    }

                }

                if (value == null || value.isEmpty) {
                    // without a value, a non-empty dataAbsentReason is required
                    val reason = dataAbsentReason
                    // Here the reason may have several codings, but at least one and none empty,
                    // which is looser than the exactly-one rule in validateObservation.
                    if (reason == null || reason.isEmpty || reason.coding.size == 0 || reason.coding.any{ it.isEmpty } ) {
                        errors += ValidationError.INVALID_DATA_ABSENT_REASON
                    }
                }
                else{
                    // value must be a Quantity with value, UCUM system and code
                    val quantity = value as? Quantity
                    // Any value that is not a Quantity, such as a CodeableConcept, gives
                    // INVALID_VALUE; the UCUM system is matched by substring.
                    if (quantity == null || !quantity.hasValue() || !quantity.hasSystem() || !quantity.system.contains("http://unitsofmeasure.org") || !quantity.hasCode()) {
                        errors += ValidationError.INVALID_VALUE
                    }
                }
            }

            // With components, only the components are checked and the top-level code and value
            // are ignored; with no components but some related entries, no code or value is
            // checked at all.
            if (resource.component.isEmpty()) {
                if (resource.related.isEmpty()) {
                    checkComponent(resource.code, resource.value, resource.dataAbsentReason)
                }
            } else {
                for (component in resource.component) {
                    checkComponent(component.code, component.value, component.dataAbsentReason)
                }
            }

            // Because errors is a set, two components both lacking a value yield a single
            // INVALID_DATA_ABSENT_REASON.
            return errors.toList()
        }
    }

}
