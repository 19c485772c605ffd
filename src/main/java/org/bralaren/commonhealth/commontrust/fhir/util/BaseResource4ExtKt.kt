/*
 * Classifies a FHIR R4 resource into a FHIRRecordType and picks one representative Date for it.
 * fhirRecordTypeOf switches on the resource class and, for Observation, reads category codes to
 * tell lab results from vitals. dateOf switches the same way and walks a per-type list of date
 * fields, falling back to meta.lastUpdated through lastUpdatedDate. dateForPeriod and the two Type
 * helpers turn periods and choice values into Dates. Both public functions throw
 * UnsupportedResourceType for classes they do not list.
 */
package org.bralaren.commonhealth.commontrust.fhir.util

import java.text.SimpleDateFormat
import java.util.Date
import org.hl7.fhir.r4.model.AllergyIntolerance
import org.hl7.fhir.r4.model.BaseResource
import org.hl7.fhir.r4.model.CarePlan
import org.hl7.fhir.r4.model.Composition
import org.hl7.fhir.r4.model.Condition
import org.hl7.fhir.r4.model.Coverage
import org.hl7.fhir.r4.model.DateTimeType
import org.hl7.fhir.r4.model.DateType
import org.hl7.fhir.r4.model.DiagnosticReport
import org.hl7.fhir.r4.model.DocumentReference
import org.hl7.fhir.r4.model.ExplanationOfBenefit
import org.hl7.fhir.r4.model.Goal
import org.hl7.fhir.r4.model.Immunization
import org.hl7.fhir.r4.model.Medication
import org.hl7.fhir.r4.model.MedicationRequest
import org.hl7.fhir.r4.model.Observation
import org.hl7.fhir.r4.model.Organization
import org.hl7.fhir.r4.model.Patient
import org.hl7.fhir.r4.model.Period
import org.hl7.fhir.r4.model.Practitioner
import org.hl7.fhir.r4.model.PractitionerRole
import org.hl7.fhir.r4.model.Procedure
import org.hl7.fhir.r4.model.Provenance
import org.hl7.fhir.r4.model.Resource
import org.hl7.fhir.r4.model.Type
import org.bralaren.android.common.interapp.FHIRRecordType

/**
 * Compares dateOf with null, so it throws wherever dateOf throws. Classes with no dateOf branch,
 * such as Organization or Medication, raise UnsupportedResourceType instead of returning false.
 */
fun BaseResource.hasFhirDate() = this.dateOf() != null

fun BaseResource.fhirRecordTypeOf(): FHIRRecordType = when (this) {
    is Patient -> FHIRRecordType.Patient
    is Coverage -> FHIRRecordType.Coverage
    is ExplanationOfBenefit -> FHIRRecordType.ExplanationOfBenefit
    is Organization -> FHIRRecordType.Organization
    is Practitioner -> FHIRRecordType.Practitioner
    is PractitionerRole -> FHIRRecordType.PractitionerRole
    is AllergyIntolerance -> FHIRRecordType.Allergies
    is Condition -> FHIRRecordType.Conditions
    is DiagnosticReport -> FHIRRecordType.DiagnosticReports
    is Immunization -> FHIRRecordType.Immunizations
    is MedicationRequest -> FHIRRecordType.MedicationRequests
    is Medication -> FHIRRecordType.Medications
    is Procedure -> FHIRRecordType.Procedures
    is Observation -> {
        // An Observation with an empty category list throws InvalidCategory here, so first() below
        // never runs on an empty list.
        this.category.isNotEmpty() || throw ResourceException.InvalidCategory("Category missing")
        // Only the first category is read. Its codings are scanned in order, case is ignored, and
        // the first recognised code wins. Example: codings survey then LABORATORY give null and
        // then LaboratoryResults, so the result is LaboratoryResults. A category with no
        // recognised code falls through to Observation.
        val category = this.category.first().coding.mapNotNull {
            when {
                !it.hasCode() -> null
                it.code?.lowercase() == "laboratory" -> FHIRRecordType.LaboratoryResults
                it.code?.lowercase() == "vital-signs" -> FHIRRecordType.ClinicalVitals
                else -> null
            }
        }.firstOrNull()

        // If category is not found use type Observation as default handler
        category ?: FHIRRecordType.Observation
    }

    is CarePlan -> FHIRRecordType.CarePlan
    is Goal -> FHIRRecordType.Goal
    is DocumentReference -> FHIRRecordType.DocumentReference
    is Composition -> FHIRRecordType.Composition
    else -> throw ResourceException.UnsupportedResourceType(this.fhirType())
}

/**
 * Each branch is an elvis chain of candidate fields in priority order, each wrapped in
 * invokeSafely and mostly guarded by a has check. The first non-null Date wins, and most chains
 * end with meta.lastUpdated, so null means none of the fields held a date.
 */
fun BaseResource.dateOf(): Date? = when (this) {
    is Patient -> invokeSafely { this.birthDate } ?: lastUpdatedDate()
    is Coverage -> dateForPeriod(invokeSafely { this.period }) ?: lastUpdatedDate()
    is ExplanationOfBenefit -> invokeSafely { if (this.hasCreated()) this.created else null }
        ?: invokeSafely {
            // Used only when created is absent. It takes the billable period's start, or its end
            // when start is missing.
            if (this.hasBillablePeriod()) dateForPeriod(invokeSafely { this.billablePeriod }) else null
        }
        ?: lastUpdatedDate()

    is AllergyIntolerance -> {
        // Priority is onset dateTime, then onset period, then onset string, then recordedDate,
        // then lastOccurrence, then the first reaction onset, and finally meta.lastUpdated.
        invokeSafely {
            if (this.hasOnsetDateTimeType()) this.onsetDateTimeType?.dateFromDateTimeType() else null
        }
            ?: invokeSafely { if (this.hasOnsetPeriod()) dateForPeriod(this.onsetPeriod) else null }
            ?: invokeSafely {
                // The pattern reads a leading year-month-day and gives midnight in the device's
                // default time zone.
                if (this.hasOnsetStringType()) {
                    //Fixme even though it has OnSet String, it doesn't necessary mean the format is ISO8601
                    SimpleDateFormat("yyyy-MM-dd").parse(
                        (this.onsetStringType.value)
                    )
                } else null
            }
            ?: invokeSafely { if (this.hasRecordedDate()) this.recordedDate else null }
            ?: invokeSafely { if (this.hasLastOccurrence()) this.lastOccurrence else null }
            ?: invokeSafely {
                // Takes the first reaction whose onset is non-null. An empty reaction list gives
                // null and moves on to lastUpdated.
                if (!this.hasReaction()) null else this.reaction?.firstNotNullOfOrNull {
                    invokeSafely { it.onset }
                }
            } ?: lastUpdatedDate()
    }

    is Condition -> {
        if (this.hasOnsetStringType()) {
            invokeSafely { this.onsetStringType }?.let {
                TODO("We need to figure out how to handle this")
            }
        }
        if (this.hasAbatementStringType()) {
            invokeSafely { this.abatementStringType }?.let {
                TODO("We need to figure out how to handle this")
            }
        }

        // Unlike AllergyIntolerance, Condition prefers recordedDate over onset. It then tries the
        // abatement dateTime before meta.lastUpdated.
        invokeSafely { this.recordedDate }
            ?: invokeSafely {
                if (
                    this.hasOnsetDateTimeType()
                ) this.onsetDateTimeType?.dateFromDateTimeType() else null
            }
            ?: invokeSafely {
                if (
                    this.hasAbatementDateTimeType()
                ) this.abatementDateTimeType?.dateFromDateTimeType() else null
            }
            ?: lastUpdatedDate()

    }

    is Immunization -> {
        if (this.hasOccurrenceStringType()) {
            invokeSafely { this.occurrenceStringType }?.let {
                TODO("We need to figure out how to handle this")
            }
        }
        // Only the dateTime form of occurrence is read; otherwise the date comes from
        // meta.lastUpdated.
        invokeSafely {
            if (
                this.hasOccurrenceDateTimeType()
            ) this.occurrenceDateTimeType?.dateFromDateTimeType() else null
        }
            ?: lastUpdatedDate()
    }

    is Observation -> invokeSafely {
        // Tries the effective dateTime, then the effective period's start or end, then
        // meta.lastUpdated. DiagnosticReport below uses the same chain.
        if (this.hasEffectiveDateTimeType()) this.effectiveDateTimeType?.dateFromDateTimeType() else null
    }
        ?: invokeSafely { if (hasEffectivePeriod()) dateForPeriod(this.effectivePeriod) else null }
        ?: lastUpdatedDate()


    is DiagnosticReport -> invokeSafely {
        if (this.hasEffectiveDateTimeType()) this.effectiveDateTimeType?.dateFromDateTimeType() else null
    }
        ?: invokeSafely { if (hasEffectivePeriod()) dateForPeriod(this.effectivePeriod) else null }
        ?: lastUpdatedDate()

    is MedicationRequest -> invokeSafely { if (this.hasAuthoredOn()) this.authoredOn else null }
        ?: lastUpdatedDate()

    is Procedure -> invokeSafely {
        // Tries the performed dateTime, then the performed period's start or end, then
        // meta.lastUpdated.
        if (this.hasPerformedDateTimeType()) this.performedDateTimeType?.dateFromDateTimeType() else null
    }
        ?: invokeSafely { if (this.hasPerformedPeriod()) dateForPeriod(this.performedPeriod) else null }
        ?: lastUpdatedDate()

    is CarePlan -> {
        this.lastUpdatedDate()
    }

    is Goal -> {
        invokeSafely {
            // Reads start only when it holds a date value. dateFromDateType gives null for any
            // other start form, which drops through to lastUpdated.
            if (this.hasStartDateType()) this.startDateType?.dateFromDateType() else null
        } ?: this.lastUpdatedDate()
    }

    is DocumentReference -> {
        // DocumentReference date, Provenance recorded and Composition date are each a single-field
        // lookup with the same lastUpdated fallback.
        invokeSafely { if (this.hasDate()) this.date else null }
            ?: this.lastUpdatedDate()
    }

    is Provenance -> {
        invokeSafely { if (this.hasRecorded()) this.recorded else null }
            ?: this.lastUpdatedDate()
    }

    is Composition -> {
        invokeSafely { if (this.hasDate()) this.date else null }
            ?: this.lastUpdatedDate()
    }

    else -> throw ResourceException.UnsupportedResourceType(this.fhirType())

}

/**
 * A null period gives null. Otherwise start is preferred and end is used only when start is null,
 * so a period with just an end returns that end.
 */
private fun dateForPeriod(period: Period?): Date? {
    return if (period == null) {
        null
    } else {
        invokeSafely { period.start }
            ?: invokeSafely { period.end }
    }
}

/**
 * Returns the value only for a DateType and null for any other choice type, so callers can chain
 * it with elvis.
 */
fun Type.dateFromDateType(): Date? = if (this is DateType) this.value else null

/**
 * Works like dateFromDateType but for DateTimeType; a Period or a string passed here gives null.
 */
fun Type.dateFromDateTimeType(): Date? = if (this is DateTimeType) this.value else null

/**
 * Final fallback for most dateOf chains. It returns meta.lastUpdated only when meta exists and has
 * that field, and null otherwise.
 */
private fun Resource.lastUpdatedDate(): Date? = invokeSafely {
    if (
        this.hasMeta() &&
        this.meta.hasLastUpdated()
    ) this.meta?.lastUpdated
    else null
}
