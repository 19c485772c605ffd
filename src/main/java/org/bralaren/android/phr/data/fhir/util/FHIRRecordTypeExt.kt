/*
 * Gives every FHIRRecordType a fixed number from 1 to 23, one per constant, with no number used
 * twice.
 */
package org.bralaren.android.phr.data.fhir.util

import org.bralaren.android.common.interapp.FHIRRecordType

/**
 * Explicit numbers, not ordinal(), so reordering enum constants never shifts them; record ids
 * are derived from these values.
 */
val FHIRRecordType.stableValue: Int
    get() = when (this) {
        // The when has no else branch, so a new FHIRRecordType constant fails to compile until it
        // gets a number here; existing numbers must stay as they are.
        FHIRRecordType.MedicationOrders -> 1
        FHIRRecordType.MedicationRequests -> 2
        FHIRRecordType.MedicationStatements -> 3
        FHIRRecordType.Medications -> 4
        FHIRRecordType.Patient -> 5
        FHIRRecordType.Allergies -> 6
        FHIRRecordType.ClinicalVitals -> 7
        FHIRRecordType.Composition -> 8
        FHIRRecordType.Conditions -> 9
        FHIRRecordType.Immunizations -> 10
        FHIRRecordType.DiagnosticReports -> 11
        FHIRRecordType.LaboratoryResults -> 12
        FHIRRecordType.Practitioner -> 13
        FHIRRecordType.Organization -> 14
        FHIRRecordType.PractitionerRole -> 15
        FHIRRecordType.Procedures -> 16
        FHIRRecordType.ExplanationOfBenefit -> 17
        FHIRRecordType.Coverage -> 18
        FHIRRecordType.CarePlan -> 19
        FHIRRecordType.Goal -> 20
        FHIRRecordType.DocumentReference -> 21
        FHIRRecordType.Provenance -> 22
        // 23 is the highest number in use, and reusing any number would give two record types the
        // same value.
        FHIRRecordType.Observation -> 23
    }
