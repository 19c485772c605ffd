/*
 * Tests FhirResourceValidators' rules for DSTU2 Condition and Patient resources. Each case breaks
 * one rule on a resource that otherwise passes and compares the returned list of ValidationError,
 * so both the errors and their count are checked.
 */
package app.fhir.validation

import app.validation.ValidationError
import org.hl7.fhir.dstu2.model.CodeableConcept
import org.hl7.fhir.dstu2.model.Coding
import org.hl7.fhir.dstu2.model.Condition
import org.hl7.fhir.dstu2.model.Enumerations
import org.hl7.fhir.dstu2.model.HumanName
import org.hl7.fhir.dstu2.model.Patient
import org.hl7.fhir.dstu2.model.Reference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FhirResourceValidatorsTest {
    /**
     * Builds a Condition with a patient reference and a coding that has both a system and a code,
     * so only the two arguments change from case to case.
     */
    private fun condition(status: Condition.ConditionVerificationStatus?, clinicalStatus: String?) = Condition().apply {
        patient = Reference("Patient/1")
        code = CodeableConcept().addCoding(Coding().setSystem("http://snomed.info/sct").setCode("44054006"))
        verificationStatus = status
        this.clinicalStatus = clinicalStatus
    }

    @Test
    fun validConditionPassesAndEachConditionRuleCatchesItsFault() {
        assertTrue(FhirResourceValidators.validateCondition(condition(Condition.ConditionVerificationStatus.CONFIRMED, "active")).isEmpty())
        // Clinical status is compared case-sensitively: "Active" fails where "active" passes.
        assertEquals(listOf(ValidationError.INVALID_CLINICAL_STATUS),
            FhirResourceValidators.validateCondition(condition(Condition.ConditionVerificationStatus.CONFIRMED, "Active")))
        // An entered-in-error condition must not carry a clinical status: with "active" it fails,
        // and with null (next assertion) it passes.
        assertEquals(listOf(ValidationError.INVALID_CLINICAL_STATUS),
            FhirResourceValidators.validateCondition(condition(Condition.ConditionVerificationStatus.ENTEREDINERROR, "active")))
        assertTrue(FhirResourceValidators.validateCondition(condition(Condition.ConditionVerificationStatus.ENTEREDINERROR, null)).isEmpty())
        // A coding with a code but no system counts as a missing code, and a null verification
        // status gives its own error; the result is compared as a set, so the order of these two
        // errors is not checked.
        val noCodeNoStatus = condition(null, "active").apply { code = CodeableConcept().addCoding(Coding().setCode("x")) }
        assertEquals(setOf(ValidationError.MISSING_CODE, ValidationError.INVALID_VERIFICATION_STATUS),
            FhirResourceValidators.validateCondition(noCodeNoStatus).toSet())
    }

    @Test
    fun patientNeedsIdentifierNameWithFamilyAndGivenAndGender() {
        val valid = Patient().apply {
            addIdentifier().setSystem("urn:mrn").setValue("1")
            addName(HumanName().addFamily("Doe").addGiven("Jane"))
            gender = Enumerations.AdministrativeGender.FEMALE
        }
        assertTrue(FhirResourceValidators.validatePatient(valid).isEmpty())
        // A Patient with nothing set gives exactly these three errors in this order,
        // MISSING_IDENTIFIER twice, and no name error.
        assertEquals(listOf(ValidationError.MISSING_IDENTIFIER, ValidationError.MISSING_IDENTIFIER, ValidationError.MISSING_GENDER),
            FhirResourceValidators.validatePatient(Patient()))
        // copy() leaves valid untouched; the copy keeps its identifier and gender and gets a name
        // without a given part, so the name rule is the only one that fails.
        val familyOnly = valid.copy().apply { name.clear(); addName(HumanName().addFamily("Doe")) }
        assertEquals(listOf(ValidationError.CONTAINS_INVALID_NAME), FhirResourceValidators.validatePatient(familyOnly))
    }
}
