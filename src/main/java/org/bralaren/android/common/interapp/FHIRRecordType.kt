/*
 * Holds two mappings between FHIR enums. toCanonicalRecordType folds record types into canonical
 * groups, and toRecordType maps each resource type to a record type. Chaining the two gives the
 * canonical record type of a resource. Both are exhaustive when expressions with no else branch,
 * so adding a constant to FHIRRecordType or FHIRResourceType breaks compilation until it is given
 * a branch here.
 */
package org.bralaren.android.common.interapp

/**
 * The kinds of FHIR record the app stores and shares. Room and the inter-app scope JSON store the
 * constant name, so renaming a constant breaks reading stored values.
 */
enum class FHIRRecordType(val resourceType: FHIRResourceType) {
    MedicationOrders(FHIRResourceType.MedicationOrder),
    MedicationRequests(FHIRResourceType.MedicationRequest),
    MedicationStatements(FHIRResourceType.MedicationStatement),
    Medications(FHIRResourceType.Medication),
    Patient(FHIRResourceType.Patient),
    Allergies(FHIRResourceType.AllergyIntolerance),
    ClinicalVitals(FHIRResourceType.Observation),
    Composition(FHIRResourceType.Composition),
    Conditions(FHIRResourceType.Condition),
    Immunizations(FHIRResourceType.Immunization),
    DiagnosticReports(FHIRResourceType.DiagnosticReport),
    LaboratoryResults(FHIRResourceType.Observation),
    Practitioner(FHIRResourceType.Practitioner),
    Organization(FHIRResourceType.Organization),
    PractitionerRole(FHIRResourceType.PractitionerRole),
    Procedures(FHIRResourceType.Procedure),
    ExplanationOfBenefit(FHIRResourceType.ExplanationOfBenefit),
    Coverage(FHIRResourceType.Coverage),
    CarePlan(FHIRResourceType.CarePlan),
    Goal(FHIRResourceType.Goal),
    DocumentReference(FHIRResourceType.DocumentReference),
    Provenance(FHIRResourceType.Provenance),
    Observation(FHIRResourceType.Observation)
}

/**
 * Return the canonical variety of this `FHIRRecordType`.
 *
 * All medication record types collapse into `FHIRRecordType.Medications`; every other type maps to
 * itself.
 */
fun FHIRRecordType.toCanonicalRecordType(): FHIRRecordType =
  when (this) {
    // The four medication record types share one branch. For example, MedicationRequests becomes
    // Medications, so callers that group by canonical type see all of them together.
    FHIRRecordType.MedicationOrders,
    FHIRRecordType.MedicationRequests,
    FHIRRecordType.MedicationStatements,
    FHIRRecordType.Medications -> FHIRRecordType.Medications
    // Every remaining type maps to itself. The branches are listed one by one rather than with
    // else, so each new constant must be classified explicitly.
    FHIRRecordType.Patient -> FHIRRecordType.Patient
    FHIRRecordType.Allergies -> FHIRRecordType.Allergies
    FHIRRecordType.ClinicalVitals -> FHIRRecordType.ClinicalVitals
    FHIRRecordType.Composition -> FHIRRecordType.Composition
    FHIRRecordType.Conditions -> FHIRRecordType.Conditions
    FHIRRecordType.Immunizations -> FHIRRecordType.Immunizations
    FHIRRecordType.DiagnosticReports -> FHIRRecordType.DiagnosticReports
    FHIRRecordType.LaboratoryResults -> FHIRRecordType.LaboratoryResults
    FHIRRecordType.Practitioner -> FHIRRecordType.Practitioner
    FHIRRecordType.Organization -> FHIRRecordType.Organization
    FHIRRecordType.PractitionerRole -> FHIRRecordType.PractitionerRole
    FHIRRecordType.Procedures -> FHIRRecordType.Procedures
    FHIRRecordType.ExplanationOfBenefit -> FHIRRecordType.ExplanationOfBenefit
    FHIRRecordType.Coverage -> FHIRRecordType.Coverage
    FHIRRecordType.CarePlan -> FHIRRecordType.CarePlan
    FHIRRecordType.Goal -> FHIRRecordType.Goal
    FHIRRecordType.DocumentReference -> FHIRRecordType.DocumentReference
    FHIRRecordType.Provenance -> FHIRRecordType.Provenance
    FHIRRecordType.Observation -> FHIRRecordType.Observation
  }

/** Convert the given `FHIRResourceType` to its `FHIRRecordType` analog. */
fun FHIRResourceType.toRecordType(): FHIRRecordType {
  // Each resource type maps to exactly one record type. For example, MedicationRequest becomes
  // MedicationRequests, which toCanonicalRecordType then folds into Medications.
  return when (this) {
    FHIRResourceType.AllergyIntolerance -> FHIRRecordType.Allergies
    FHIRResourceType.Composition -> FHIRRecordType.Composition
    FHIRResourceType.Condition -> FHIRRecordType.Conditions
    FHIRResourceType.DiagnosticReport -> FHIRRecordType.DiagnosticReports
    FHIRResourceType.Immunization -> FHIRRecordType.Immunizations
    FHIRResourceType.LaboratoryResult -> FHIRRecordType.LaboratoryResults
    FHIRResourceType.MedicationOrder -> FHIRRecordType.MedicationOrders
    FHIRResourceType.MedicationRequest -> FHIRRecordType.MedicationRequests
    FHIRResourceType.MedicationStatement -> FHIRRecordType.MedicationStatements
    FHIRResourceType.Medication -> FHIRRecordType.Medications
    FHIRResourceType.Organization -> FHIRRecordType.Organization
    FHIRResourceType.Patient -> FHIRRecordType.Patient
    FHIRResourceType.Practitioner -> FHIRRecordType.Practitioner
    FHIRResourceType.PractitionerRole -> FHIRRecordType.PractitionerRole
    FHIRResourceType.Procedure -> FHIRRecordType.Procedures
    FHIRResourceType.Coverage -> FHIRRecordType.Coverage
    FHIRResourceType.CarePlan -> FHIRRecordType.CarePlan
    FHIRResourceType.Goal -> FHIRRecordType.Goal
    FHIRResourceType.Provenance -> FHIRRecordType.Provenance
    FHIRResourceType.DocumentReference -> FHIRRecordType.DocumentReference
    FHIRResourceType.ExplanationOfBenefit -> FHIRRecordType.ExplanationOfBenefit
    FHIRResourceType.Observation -> FHIRRecordType.Observation
  }
}
