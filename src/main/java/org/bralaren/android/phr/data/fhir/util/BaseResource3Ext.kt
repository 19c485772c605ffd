/*
 * Extension functions on FHIR DSTU3 resources that pull display and sorting data out of Patient,
 * Coverage and ExplanationOfBenefit: coded types, a primary date, a record type, summary titles
 * and subtitles, patient name and birth date, and money amounts. Public functions branch on the
 * concrete resource type with `when` and hand off to private per-type helpers. dateIsMissing calls
 * hasPrimaryDate, which calls primaryDate. Several branches throw for other resource types, while
 * summaryTitle and summarySubtitle return "Invalid value" for them. Titles come from
 * conceptDisplay, and dates try one field after another until one is non-null.
 */
package org.bralaren.android.phr.data.fhir.util

import java.util.Date

import org.hl7.fhir.dstu3.model.BaseResource
import org.hl7.fhir.dstu3.model.CodeableConcept
import org.hl7.fhir.dstu3.model.Coverage
import org.hl7.fhir.dstu3.model.DateType
import org.hl7.fhir.dstu3.model.ExplanationOfBenefit
import org.hl7.fhir.dstu3.model.Money
import org.hl7.fhir.dstu3.model.Patient
import org.hl7.fhir.dstu3.model.Period
import org.hl7.fhir.dstu3.model.Type
import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.fhir.datagroup.models.CHFhirClaimTypeCode
import org.bralaren.android.phr.data.fhir.datagroup.models.CodableConcept
import org.bralaren.android.phr.data.fhir.datagroup.models.Code

import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

/**
 * Keeps only codings that have both a system and a code. A coding with a null code is dropped. If
 * every coding is dropped, the result is a CodableConcept with an empty list, not null. Null comes
 * back only when the type, or its coding list, is null.
 */
fun BaseResource.CHCodes(): CodableConcept? {
    return when(this) {
        is Coverage -> this.type?.let { codeableConcept ->
            codeableConcept.coding?.mapNotNull {
                it.system?.let { system ->
                    it.code?.let { code ->
                        Code(system = system, code = code)
                    }
                }
            }?.let { CodableConcept(it) }
        }
        is ExplanationOfBenefit -> this.type?.let { codeableConcept ->
            codeableConcept.coding?.mapNotNull {
                it.system?.let { system ->
                    it.code?.let { code ->
                        Code(system = system, code = code)
                    }
                }
            }?.let { CodableConcept(it) }
        }
        else -> null
    }
}

fun BaseResource.CHEncounter(): String? {
    return null
}

fun Type.asDate(): Date? = (this as? DateType)?.value

private fun conceptDisplay(concept: CodeableConcept): String? {
    // Returns before coding is read, so an empty concept gives null rather than a blank result.
    if (concept.isEmpty) { return null }
    // Text wins. Otherwise the first coding with a display or a code is used. For codings [{code
    // "A"}, {display "B"}] the result is "A", because order is kept and the first non-null value
    // is taken.
    return concept.takeIf { it.text != null }?.text ?: concept.coding.mapNotNull {
        if (it.hasDisplay()) {
            it.display
        } else if (it.hasCode()) {
            it.code
        } else {
            null
        }
    }.firstOrNull()
}

fun BaseResource.containedResources(): List<IBaseResource>? {
    return null
}

private fun dateForCoverage(coverage: Coverage): Date? {
    // Uses the period start, then the period end. The result is null when there is no period.
    return invokeSafely { coverage.period }?.let {
        invokeSafely { it.start } ?: invokeSafely { it.end }
    }
}

private fun dateForExplanationOfBenefit(eob: ExplanationOfBenefit): Date? {
    // Tries the created date first. Otherwise it takes the first item that yields a date, since
    // mapNotNull drops items without one.
    val date = invokeSafely { eob.created } ?: run {
        invokeSafely { eob.item }?.mapNotNull {  item ->
            when {
                // A serviced date is checked before a serviced period on the same item.
                item.hasServicedDateType() -> {
                    invokeSafely { item.servicedDateType }?.asDate()
                }
                item.hasServicedPeriod() -> {
                    invokeSafely { item.servicedPeriod }?.let {
                        invokeSafely { it.start } ?: invokeSafely { it.end }
                    }
                }
                else -> { null }
            }
        }?.firstOrNull()
    }
    // The billable period is the last fallback and is used only when created and all items give no
    // date.
    return date ?: dateForPeriod(invokeSafely { eob.billablePeriod })
}

private fun dateForPatient(patient: Patient): Date? {
    return invokeSafely { patient.birthDate }
}

private fun dateForPeriod(period: Period?): Date? {
    return period?.let {
        invokeSafely { it.start } ?: invokeSafely { it.end }
    }
}

/**
 * A Patient never counts as missing a date, even without a birth date. For other types,
 * primaryDate throws on unsupported types, so this throws too.
 */
fun BaseResource.dateIsMissing(): Boolean {
    return when (this) {
        is Patient -> {
            false
        }
        else -> {
            !this.hasPrimaryDate()
        }
    }
}

/**
 * Only ExplanationOfBenefit is supported. The result is null when no coding matches a known claim
 * type.
 */
fun BaseResource.getCHFhirClaimTypeCode(): CHFhirClaimTypeCode? {
    return when (this) {
        is ExplanationOfBenefit -> this.getCHClaimType()
        else -> throw ResourceException.UnsupportedResourceType(this.fhirType())
    }
}

fun BaseResource.hasPrimaryDate(): Boolean {
    return this.primaryDate() != null
}

/**
 * Any resource other than these three throws UnsupportedResourceType.
 */
fun BaseResource.inferRecordType(): FHIRRecordType {
    return when (this) {
        is Patient -> {
            FHIRRecordType.Patient
        }
        is Coverage -> {
            FHIRRecordType.Coverage
        }
        is ExplanationOfBenefit -> {
            FHIRRecordType.ExplanationOfBenefit
        }
        else -> {
            throw ResourceException.UnsupportedResourceType(this.fhirType())
        }
    }
}

fun BaseResource.isEnteredInError(): Boolean {
    return false
}

/**
 * Converts the birth date through epoch milliseconds in the system default zone, so the LocalDate
 * depends on the device's zone setting. Non-Patient resources throw a plain Exception.
 */
fun BaseResource.patientDOB(): LocalDate? {
    return when (this) {
        is Patient -> {
            this.birthDate?.let {
                LocalDateTime.ofInstant(
                    Instant.ofEpochMilli(it.time),
                    ZoneId.systemDefault()
                ).toLocalDate()
            }
        }
        else -> {
            throw Exception("Unsupported resource type")
        }
    }
}

/**
 * Only the first HumanName is used. The result is "given family" when a family name exists,
 * otherwise just the given names. It is null when the patient has no names.
 */
fun BaseResource.patientName(): String? {
    return when (this) {
        is Patient -> {
            this.name.firstOrNull()?.let { name ->
                name.family?.let { family -> "${name.givenAsSingleString} $family" } ?: name.givenAsSingleString
            }
        }
        else -> {
            throw Exception("Unsupported resource type")
        }
    }
}

fun BaseResource.primaryDate(): Date? {
    return when(this) {
        is Patient -> dateForPatient(this)
        is Coverage -> dateForCoverage(this)
        is ExplanationOfBenefit -> dateForExplanationOfBenefit(this)
        else -> {
            throw ResourceException.UnsupportedResourceType(this.fhirType())
        }
    }
}

fun BaseResource.referencedResources(): List<IBaseReference>? {
    return null
}

/**
 * Other resource types get the literal "Invalid value" rather than an exception.
 */
fun BaseResource.summarySubtitle(): String? {
    return when(this) {
        is Coverage -> summarySubtitleForCoverage(this)
        is ExplanationOfBenefit -> summarySubtitleForExplanationOfBenefit(this)
        else -> "Invalid value"
    }
}

fun summarySubtitleForCoverage(resource: Coverage): String {
    // Falls back to the fixed label when either the status or its display is null.
    return invokeSafely { resource.status?.display } ?: "Unknown Coverage"
}

fun summarySubtitleForExplanationOfBenefit(resource: ExplanationOfBenefit): String {
    return invokeSafely { resource.status?.display } ?: "Unknown Explanation of Benefit"
}

fun BaseResource.summaryTitle(): String {
    return when (this) {
        is Coverage -> summaryTitleForCoverage(this)
        is ExplanationOfBenefit -> summaryTitleForExplanationOfBenefit(this)
        else -> "Invalid value"
    }
}

fun summaryTitleForCoverage(resource: Coverage): String {
    // The `return` inside the lambda leaves the whole function, so the fallback is reached only
    // when no display could be found.
    invokeSafely { resource.type }?.let {
        conceptDisplay(it)?.let { return it }
    }
    return "Unknown Coverage"
}

fun summaryTitleForExplanationOfBenefit(resource: ExplanationOfBenefit): String {
    invokeSafely { resource.type }?.let {
        conceptDisplay(it)?.let { return it }
    }
    return "Unknown Explanation of Benefit"
}

/**
 * Both the value and the currency code are required; if either is null, the result is null.
 */
fun Money.toCHMoney(): CHMoney? {
    return invokeSafely { this.value }?.let { superUnits ->
        invokeSafely { this.code }?.let { currencyCode ->
            CHMoney(superUnits = superUnits, currencyCode = currencyCode)
        }
    }
}
