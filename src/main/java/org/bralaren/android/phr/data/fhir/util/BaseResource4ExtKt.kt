/*
 * Adds extension functions on HAPI FHIR R4 resources that pull out what the app displays or sorts
 * by: summary titles and subtitles, code lists, encounter references, a primary date, a record
 * type, an entered-in-error flag, and a patient's name and birth date. Many public functions
 * branch on the runtime resource type and pass the work to a private helper for that type, so
 * supporting a new type means adding a branch in each function that should handle it. Field reads
 * go through invokeSafely, and chains of ?: make the first non-null source win. For an unsupported
 * type, the summary functions return placeholder text and several others return null, while
 * primaryDate, inferRecordType, getCHFhirClaimTypeCode, patientDOB and patientName throw.
 */
package org.bralaren.android.phr.data.fhir.util

import java.util.Date
import java.util.Locale

import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import org.hl7.fhir.r4.model.AllergyIntolerance
import org.hl7.fhir.r4.model.BaseResource
import org.hl7.fhir.r4.model.CodeableConcept
import org.hl7.fhir.r4.model.Condition
import org.hl7.fhir.r4.model.Coverage
import org.hl7.fhir.r4.model.DateTimeType
import org.hl7.fhir.r4.model.DiagnosticReport
import org.hl7.fhir.r4.model.ExplanationOfBenefit
import org.hl7.fhir.r4.model.Immunization
import org.hl7.fhir.r4.model.Medication
import org.hl7.fhir.r4.model.MedicationRequest
import org.hl7.fhir.r4.model.Money
import org.hl7.fhir.r4.model.Observation
import org.hl7.fhir.r4.model.Patient
import org.hl7.fhir.r4.model.Period
import org.hl7.fhir.r4.model.Procedure
import org.hl7.fhir.r4.model.Type
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.fhir.datagroup.models.CHFhirClaimTypeCode
import org.bralaren.android.phr.data.fhir.datagroup.models.CodableConcept
import org.bralaren.android.phr.data.fhir.datagroup.models.Code

import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

/**
 * Only Coverage and ExplanationOfBenefit get a real subtitle; any other resource gets the literal
 * text "Invalid value" instead of an exception.
 */
fun BaseResource.summarySubtitle(): String =
    if (this is org.hl7.fhir.r4.model.Coverage) {
        summarySubtitleForCoverage(this)
    } else if (this is ExplanationOfBenefit) {
        summarySubtitleForExplanationOfBenefit(this)
    } else {
        "Invalid value"
    }

/**
 * Uses the display text of the status enum; a null status, or a null from invokeSafely, yields the
 * fallback string.
 */
fun summarySubtitleForCoverage(resource: Coverage): String =
    invokeSafely { resource.status?.display } ?: "Unknown Coverage"

fun summarySubtitleForExplanationOfBenefit(resource: ExplanationOfBenefit): String =
    invokeSafely { resource.status?.display } ?: "Unknown Explanation of Benefit"

/**
 * Splits on the same types as summarySubtitle, but the title comes from the resource's type
 * concept rather than its status.
 */
fun BaseResource.summaryTitle(): String =
    if (this is org.hl7.fhir.r4.model.Coverage) {
        summaryTitleForCoverage(this)
    } else if (this is org.hl7.fhir.r4.model.ExplanationOfBenefit) {
        summaryTitleForExplanationOfBenefit(this)
    } else {
        "Invalid value"
    }

/**
 * A Coverage with no type, or with a type that has neither text nor any usable coding, falls back
 * to the placeholder title.
 */
fun summaryTitleForCoverage(resource: Coverage): String =
    invokeSafely { resource.type }?.codeableConceptDisplay() ?: "Unknown Coverage"

// Prefers the concept's text, then the first coding with a display or code
private fun CodeableConcept.codeableConceptDisplay(): String? =
    if (!this.isEmpty) {
        // Only a null text moves on to the codings; a non-null text is returned as it is.
        if (this.text != null) {
            this.text
        } else {
            // Each coding yields its display if present, otherwise its code, and codings with
            // neither are dropped; for codings [{code "A1"}, {display "Flu"}] the result is "A1",
            // because list order decides, not whether a display exists.
            this.coding.mapNotNull {
                if (it.hasDisplay()) {
                    it.display
                } else if (it.hasCode()) {
                    it.code
                } else {
                    null
                }
            }
            .firstOrNull()
        }
    } else {
        null
    }

fun summaryTitleForExplanationOfBenefit(resource: ExplanationOfBenefit): String =
    invokeSafely { resource.type }?.codeableConceptDisplay() ?: "Unknown Explanation of Benefit"

/**
 * Both value and currency must be non-null; if either is missing, the whole conversion returns
 * null rather than a partial CHMoney.
 */
fun Money.toCHMoney(): CHMoney? =
    invokeSafely { this.value }?.let { value ->
        invokeSafely { this.currency }?.let {
            CHMoney(value, it)
        }
    }

/**
 * Reads the main code concept of six clinical types, using vaccineCode for Immunization;
 * MedicationRequest and the other types get null.
 */
fun BaseResource.CHCodes(): CodableConcept? {
    val codeableConcept =
        if (this is AllergyIntolerance) {
            invokeSafely { this.code }
        } else if (this is Condition) {
            invokeSafely { this.code }
        } else if (this is Immunization) {
            invokeSafely { this.vaccineCode }
        } else if (this is Observation) {
            invokeSafely { this.code }
        } else if (this is DiagnosticReport) {
            invokeSafely { this.code }
        } else if (this is Procedure) {
            invokeSafely { this.code }
        } else {
            null
        }
    // Codings missing a system or a code are skipped, so a concept whose codings all lack one
    // gives a CodableConcept over an empty list, not null.
    return codeableConcept?.coding?.mapNotNull { coding ->
        coding.system?.let { system ->
            coding.code?.let { code ->
                Code(system, code)
            }
        }
    }?.let {
        CodableConcept(it)
    }
}

/**
 * Covers the same types as CHCodes plus MedicationRequest.
 */
fun BaseResource.CHEncounter(): String? {
    val encounterReference =
        if (this is AllergyIntolerance) {
            invokeSafely { this.encounter }
        } else if (this is Condition) {
            invokeSafely { this.encounter }
        } else if (this is Immunization) {
            invokeSafely { this.encounter }
        } else if (this is Observation) {
            invokeSafely { this.encounter }
        } else if (this is DiagnosticReport) {
            invokeSafely { this.encounter }
        } else if (this is Procedure) {
            invokeSafely { this.encounter }
        } else if (this is MedicationRequest) {
            invokeSafely { this.encounter }
        } else {
            null
        }
    // Returns the reference string as written in the resource, not a resolved resource; it is null
    // when the type has no encounter or none is set.
    return invokeSafely { encounterReference?.reference }
}

/**
 * Only DiagnosticReport is handled, and a report with no contained resources returns null rather
 * than an empty list.
 */
fun BaseResource.containedResources(): List<IBaseResource>? =
    if (this is DiagnosticReport && this.hasContained()) {
        this.contained
    } else {
        null
    }

/**
 * Any Type that is not a DateTimeType, such as a Period, gives null instead of failing the cast.
 */
fun Type.asDateTime(): Date? = (this as? DateTimeType)?.value

// Falls back through onset, recorded, last occurrence and reaction onset dates
private fun dateForAllergyIntolerance(resource: AllergyIntolerance): Date? {
    if (resource.hasOnsetStringType() && invokeSafely { resource.onsetStringType } != null) {
        throw Exception("We need to figure out how to handle this")
    }
    return invokeSafely {
        if (resource.hasOnsetDateTimeType()) resource.onsetDateTimeType?.asDateTime() else null
    }
        ?: invokeSafely { if (resource.hasOnsetPeriod()) dateForPeriod(resource.onsetPeriod) else null }
        ?: invokeSafely { if (resource.hasRecordedDate()) resource.recordedDate else null }
        ?: invokeSafely { if (resource.hasLastOccurrence()) resource.lastOccurrence else null }
        ?: invokeSafely {
            if (resource.hasReaction()) {
                // mapNotNull skips reactions without an onset, so for reactions [no onset, onset
                // X] the result is X.
                resource.reaction?.mapNotNull { invokeSafely { it.onset } }?.firstOrNull()
            } else {
                null
            }
        }
}

private fun dateForCondition(resource: Condition): Date? {
    if (resource.hasOnsetStringType() && invokeSafely { resource.onsetStringType } != null) {
        TODO("We need to figure out how to handle this")
    }
    if (resource.hasAbatementStringType() && invokeSafely { resource.abatementStringType } != null) {
        TODO("We need to figure out how to handle this")
    }
    // Unlike the allergy lookup, recordedDate comes first here, so a condition with both a
    // recorded date and an onset is dated by when it was recorded; abatement dates are used only
    // when no recorded or onset date exists.
    return invokeSafely { resource.recordedDate }
        ?: invokeSafely {
            if (resource.hasOnsetDateTimeType()) resource.onsetDateTimeType?.asDateTime() else null
        }
        ?: invokeSafely { if (resource.hasOnsetPeriod()) dateForPeriod(resource.onsetPeriod) else null }
        ?: invokeSafely {
            if (resource.hasAbatementDateTimeType()) resource.abatementDateTimeType?.asDateTime() else null
        }
        ?: invokeSafely {
            if (resource.hasAbatementPeriod()) dateForPeriod(resource.abatementPeriod) else null
        }
}

/**
 * Uses the coverage period's start, or its end when the start is absent.
 */
private fun dateForCoverage(resource: Coverage): Date? = dateForPeriod(invokeSafely { resource.period })

private fun dateForDiagnosticReport(resource: DiagnosticReport): Date? =
    invokeSafely {
        if (resource.hasEffectiveDateTimeType()) resource.effectiveDateTimeType?.asDateTime() else null
    }
        ?: invokeSafely {
            if (resource.hasEffectivePeriod()) dateForPeriod(resource.effectivePeriod) else null
        }

/**
 * The created timestamp wins over the billable period whenever both are set.
 */
private fun dateForExplanationOfBenefit(resource: ExplanationOfBenefit): Date? =
    invokeSafely { if (resource.hasCreated()) resource.created else null }
        ?: invokeSafely {
            if (resource.hasBillablePeriod()) dateForPeriod(invokeSafely { resource.billablePeriod }) else null
        }

private fun dateForImmunization(resource: Immunization): Date? {
    if (resource.hasOccurrenceStringType() && invokeSafely { resource.occurrenceStringType } != null) {
        TODO("We need to figure out how to handle this")
    }
    // An occurrence given as a date-time is the only source, so an Immunization recorded any other
    // way has no primary date.
    return invokeSafely {
        if (resource.hasOccurrenceDateTimeType()) resource.occurrenceDateTimeType?.asDateTime() else null
    }
}

private fun dateForMedicationRequest(resource: MedicationRequest): Date? =
    invokeSafely { if (resource.hasAuthoredOn()) resource.authoredOn else null }

private fun dateForObservation(resource: Observation): Date? =
    invokeSafely {
        if (resource.hasEffectiveDateTimeType()) resource.effectiveDateTimeType?.asDateTime() else null
    }
        ?: invokeSafely {
            if (resource.hasEffectivePeriod()) dateForPeriod(resource.effectivePeriod) else null
        }

/**
 * The birth date may be null, but dateIsMissing never reports a Patient as missing a date,
 * whatever this returns.
 */
private fun dateForPatient(resource: Patient): Date? = invokeSafely { resource.birthDate }

/**
 * Start takes priority over end: a period with start S and end E gives S, a period with only an
 * end gives that end, and a null period gives null.
 */
private fun dateForPeriod(period: Period?): Date? =
    period?.let {
        invokeSafely { it.start } ?: invokeSafely { it.end }
    }

private fun dateForProcedure(resource: Procedure): Date? =
    invokeSafely {
        if (resource.hasPerformedDateTimeType()) resource.performedDateTimeType?.asDateTime() else null
    }
        ?: invokeSafely {
            if (resource.hasPerformedPeriod()) dateForPeriod(resource.performedPeriod) else null
        }

/**
 * Patients are exempt; for every other type this calls primaryDate, so a type that primaryDate
 * does not support throws UnsupportedResourceType from here too.
 */
fun BaseResource.dateIsMissing(): Boolean = this !is Patient && !this.hasPrimaryDate()

/**
 * Only ExplanationOfBenefit is supported, and its claim type comes from getCHClaimType; every
 * other type throws.
 */
@Throws(ResourceException.UnsupportedResourceType::class)
fun BaseResource.getCHFhirClaimTypeCode(): CHFhirClaimTypeCode? =
    when (this) {
        is ExplanationOfBenefit -> this.getCHClaimType()
        else -> throw ResourceException.UnsupportedResourceType(this.fhirType())
    }

fun BaseResource.hasPrimaryDate(): Boolean = this.primaryDate() != null

/**
 * Observation is the only type whose record type depends on content, and any type not listed
 * throws UnsupportedResourceType.
 */
@Throws(ResourceException.UnsupportedResourceType::class)
fun BaseResource.inferRecordType(): FHIRRecordType =
    when (this) {
        is Patient -> FHIRRecordType.Patient
        is org.hl7.fhir.r4.model.Coverage -> FHIRRecordType.Coverage
        is org.hl7.fhir.r4.model.ExplanationOfBenefit -> FHIRRecordType.ExplanationOfBenefit
        is org.hl7.fhir.r4.model.AllergyIntolerance -> FHIRRecordType.Allergies
        is org.hl7.fhir.r4.model.Condition -> FHIRRecordType.Conditions
        is org.hl7.fhir.r4.model.DiagnosticReport -> FHIRRecordType.DiagnosticReports
        is org.hl7.fhir.r4.model.Immunization -> FHIRRecordType.Immunizations
        is org.hl7.fhir.r4.model.MedicationRequest -> FHIRRecordType.MedicationRequests
        is org.hl7.fhir.r4.model.Medication -> FHIRRecordType.Medications
        is org.hl7.fhir.r4.model.Observation ->
            if (!this.category.isEmpty()) {
                // Only the first category is examined, and its codings are checked in order until
                // one has the code laboratory or vital-signs; a first category coded [exam,
                // VITAL-SIGNS] gives ClinicalVitals, while a laboratory code in a later category
                // is never seen. Lowercasing with Locale.US keeps the match independent of the
                // device locale.
                this.category
                    .first()
                    .coding
                    .mapNotNull {
                        when (
                            it.takeIf { it.hasCode() }?.code?.toLowerCase(Locale.US)
                        ) {
                            "laboratory" -> FHIRRecordType.LaboratoryResults
                            "vital-signs" -> FHIRRecordType.ClinicalVitals
                            else -> null
                        }
                    }
                    .firstOrNull() ?: throw ResourceException.InvalidCategory("Category code is missing or does not match `laboratory` or `vital-signs`")
            } else {
                throw ResourceException.InvalidCategory("Category missing")
            }
        is Procedure -> FHIRRecordType.Procedures
        else -> throw ResourceException.UnsupportedResourceType(this.fhirType())
    }

/**
 * result starts false and is set only in the branches that detect the error status, so the values
 * of the when branches are discarded and the return value depends only on result.
 */
fun BaseResource.isEnteredInError(): Boolean {
    var result = false

    when (this) {
        is Patient -> false
        is AllergyIntolerance -> {
            val codeSystem = "http://terminology.hl7.org/CodeSystem/allergyintolerance-verification"
            val code = "entered-in-error"

            // Only the first verification coding is checked, and it must match both the system and
            // the code; a matching code under another system, or in a later coding, leaves the
            // flag false.
            invokeSafely { this.verificationStatus?.codingFirstRep }?.apply {
                if (system == codeSystem && this.code == code) {
                    result = true
                }
            }
        }
        is Condition -> {
            val codeSystem = "http://terminology.hl7.org/CodeSystem/condition-ver-status"
            val code = "entered-in-error"

            invokeSafely { this.verificationStatus?.codingFirstRep }?.apply {
                if (system == codeSystem && this.code == code) {
                    result = true
                }
            }
        }
        is DiagnosticReport -> {
            // A null status, or any status other than ENTEREDINERROR, counts as not entered in
            // error.
            when (invokeSafely { this.status }) {
                DiagnosticReport.DiagnosticReportStatus.ENTEREDINERROR -> true.also { result = it }

                else -> false
            }
        }
        is Observation -> {
            when (invokeSafely { this.status }) {
                Observation.ObservationStatus.ENTEREDINERROR -> true.also { result = it }

                else -> false
            }
        }
        is Immunization -> {
            when (invokeSafely { this.status }) {
                Immunization.ImmunizationStatus.ENTEREDINERROR -> true.also { result = it }

                else -> false
            }
        }
        is Medication -> false
        is MedicationRequest -> {
            when (invokeSafely { this.status }) {
                MedicationRequest.MedicationRequestStatus.ENTEREDINERROR -> true.also { result = it }

                else -> false
            }
        }
        is Procedure -> {
            when (invokeSafely { this.status }) {
                Procedure.ProcedureStatus.ENTEREDINERROR -> true.also { result = it }

                else -> false
            }
        }
        else -> false
    }

    return result
}

/**
 * Converts the birth date's epoch milliseconds to a calendar date in the device's default time
 * zone, so the resulting day follows that zone; non-Patient resources throw a generic Exception.
 */
fun BaseResource.patientDOB(): LocalDate? =
    if (this is Patient) {
        this.birthDate
            ?.let {
                LocalDateTime.ofInstant(Instant.ofEpochMilli(it.time), ZoneId.systemDefault()).toLocalDate()
            }
    } else {
        throw Exception("Unsupported resource type")
    }

fun BaseResource.patientName(): String? =
    if (this is Patient) {
        this.name.firstOrNull()?.let {
            // Only the first name entry is used; with a family name the result is the given names,
            // a space and the family name, and without a family name it is the given names alone.
            it.family?.let { family -> "${it.givenAsSingleString} $family" } ?: it.givenAsSingleString
        }
    } else {
        throw Exception("Unsupported resource type")
    }

/**
 * Unlike the summary functions, this throws UnsupportedResourceType for unlisted types such as
 * Medication, so callers must check the type first or catch the exception.
 */
fun BaseResource.primaryDate(): Date? =
    when (this) {
        is Patient -> dateForPatient(this)
        is org.hl7.fhir.r4.model.Coverage -> dateForCoverage(this)
        is org.hl7.fhir.r4.model.ExplanationOfBenefit -> dateForExplanationOfBenefit(this)
        is org.hl7.fhir.r4.model.AllergyIntolerance -> dateForAllergyIntolerance(this)
        is org.hl7.fhir.r4.model.Condition -> dateForCondition(this)
        is org.hl7.fhir.r4.model.Immunization -> dateForImmunization(this)
        is org.hl7.fhir.r4.model.Observation -> dateForObservation(this)
        is org.hl7.fhir.r4.model.DiagnosticReport -> dateForDiagnosticReport(this)
        is org.hl7.fhir.r4.model.MedicationRequest -> dateForMedicationRequest(this)
        is org.hl7.fhir.r4.model.Procedure -> dateForProcedure(this)
        else -> throw ResourceException.UnsupportedResourceType(this.fhirType())
    }

/**
 * Returns the report's result references, which in FHIR point to observations; it returns null for
 * other types and for a report without results.
 */
fun BaseResource.referencedResources(): List<IBaseReference>? =
    if (this is DiagnosticReport && this.hasResult()) {
        this.result
    } else {
        null
    }
