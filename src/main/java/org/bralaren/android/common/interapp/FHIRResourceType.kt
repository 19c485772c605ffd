package org.bralaren.android.common.interapp

/**
 * FHIR resource types the app can inflate; toRecordType maps each one to its FHIRRecordType.
 */
enum class FHIRResourceType {
    AllergyIntolerance,
    Composition,
    Condition,
    DiagnosticReport,
    Immunization,
    LaboratoryResult,
    MedicationOrder,
    MedicationRequest,
    MedicationStatement,
    Medication,
    Organization,
    Patient,
    Practitioner,
    PractitionerRole,
    Procedure,
    Coverage,
    CarePlan,
    Goal,
    Provenance,
    DocumentReference,
    ExplanationOfBenefit,
    Observation
}
