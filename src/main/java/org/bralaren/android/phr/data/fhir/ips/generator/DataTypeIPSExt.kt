/*
 * Maps a stored FHIR record type to the clinical-resource data type used for scoping, or to null
 * when the record type has no clinical counterpart.
 */
package org.bralaren.android.phr.data.fhir.ips.generator

import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.interapp.scope.DataType

/**
 * The when is used as an expression and has no else branch, so it must cover every FHIRRecordType
 * value; a new value will not compile until it is placed in one of these branches.
 */
fun DataType.ClinicalResource.Companion.fromFhirRecordType(fhirRecordType: FHIRRecordType): DataType.ClinicalResource? = when(fhirRecordType) {
  FHIRRecordType.Allergies -> DataType.ClinicalResource.AllergyIntoleranceResource
  FHIRRecordType.ClinicalVitals -> DataType.ClinicalResource.ClinicalVitalsResource
  FHIRRecordType.Conditions -> DataType.ClinicalResource.ConditionsResource
  FHIRRecordType.Immunizations -> DataType.ClinicalResource.ImmunizationsResource
  // Several record types collapse into one data type here, so the mapping cannot be reversed: both
  // DiagnosticReports and LaboratoryResults yield LaboratoryResultsResource.
  FHIRRecordType.LaboratoryResults,
  FHIRRecordType.DiagnosticReports -> DataType.ClinicalResource.LaboratoryResultsResource
  FHIRRecordType.MedicationStatements,
  FHIRRecordType.MedicationOrders,
  FHIRRecordType.MedicationRequests -> DataType.ClinicalResource.MedicationResource
  FHIRRecordType.Procedures -> DataType.ClinicalResource.ProceduresResource
  FHIRRecordType.CarePlan -> DataType.ClinicalResource.CarePlanResource
  FHIRRecordType.Observation -> DataType.ClinicalResource.ObservationResource
  FHIRRecordType.Goal -> DataType.ClinicalResource.GoalResource
  FHIRRecordType.DocumentReference -> DataType.ClinicalResource.DocumentReferenceResource
  // Medications and the administrative or supporting types get null, so callers must treat null as
  // "no clinical data type" rather than as an error.
  FHIRRecordType.Medications,
  FHIRRecordType.Composition,
  FHIRRecordType.Practitioner,
  FHIRRecordType.PractitionerRole,
  FHIRRecordType.Organization,
  FHIRRecordType.Coverage,
  FHIRRecordType.Provenance,
  FHIRRecordType.ExplanationOfBenefit,
  FHIRRecordType.Patient -> null
}
