/*
 * Gives any HAPI FHIR resource one set of accessors for codes, encounter, patient details, dates,
 * references, summary text and record type. Each accessor checks whether the resource is a DSTU2,
 * DSTU3 or R4 BaseResource and calls the same-named extension for that version. DSTU2 accessors
 * are reached as properties, DSTU3 and R4 accessors as functions. Any other resource class throws
 * ResourceException.UnsupportedResourceType with its class name instead of returning null. The day
 * count near the end reads primaryDate, so it throws for the same classes and is null when there
 * is no date.
 */
package org.bralaren.android.phr.data.fhir.util

import java.util.Date
import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.fhir.datagroup.models.CHFhirClaimTypeCode
import org.bralaren.android.phr.data.fhir.datagroup.models.CodableConcept
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId

/**
 * Inside each branch this is smart-cast to that version's BaseResource, so the call resolves to
 * the extension for the narrower type. Without one it would resolve back to this property and
 * recurse.
 */
val IBaseResource.CHCodes: CodableConcept?
    get() = when (this) {
        is org.hl7.fhir.dstu2.model.BaseResource -> CHCodes
        is org.hl7.fhir.dstu3.model.BaseResource -> CHCodes()
        is org.hl7.fhir.r4.model.BaseResource -> CHCodes()
        else -> throw ResourceException.UnsupportedResourceType(javaClass.name)
    }

/**
 * A null from the version accessor passes through unchanged; only an unrecognised resource class
 * throws.
 */
val IBaseResource.CHEncounter: String?
    get() = when (this) {
        is org.hl7.fhir.dstu2.model.BaseResource -> CHEncounter
        is org.hl7.fhir.dstu3.model.BaseResource -> CHEncounter()
        is org.hl7.fhir.r4.model.BaseResource -> CHEncounter()
        else -> throw ResourceException.UnsupportedResourceType(javaClass.name)
    }

/**
 * Returns the version accessor's list as it is, null included.
 */
val IBaseResource.containedResources: List<IBaseResource>?
    get() = when (this) {
        is org.hl7.fhir.dstu2.model.BaseResource -> containedResources
        is org.hl7.fhir.dstu3.model.BaseResource -> containedResources()
        is org.hl7.fhir.r4.model.BaseResource -> containedResources()
        else -> throw ResourceException.UnsupportedResourceType(javaClass.name)
    }

/**
 * DSTU2 resources are matched before the general fallback and also throw, so only DSTU3 and R4
 * resources give a claim type code, and that code can still be null.
 */
fun IBaseResource.getCHFhirClaimTypeCode(): CHFhirClaimTypeCode? =
    when (this) {
        is org.hl7.fhir.dstu2.model.BaseResource ->
            throw ResourceException.UnsupportedResourceType(javaClass.name)
        is org.hl7.fhir.dstu3.model.BaseResource -> getCHFhirClaimTypeCode()
        is org.hl7.fhir.r4.model.BaseResource -> getCHFhirClaimTypeCode()
        else -> throw ResourceException.UnsupportedResourceType(javaClass.name)
    }

/**
 * The result is non-null, so an unrecognised resource class can only show up as the exception.
 */
fun IBaseResource.inferRecordType(): FHIRRecordType =
    when (this) {
        is org.hl7.fhir.dstu2.model.BaseResource -> inferRecordType()
        is org.hl7.fhir.dstu3.model.BaseResource -> inferRecordType()
        is org.hl7.fhir.r4.model.BaseResource -> inferRecordType()
        else -> throw ResourceException.UnsupportedResourceType(javaClass.name)
    }

/**
 * An unrecognised class throws instead of answering false, so filtering a mixed list with this
 * check needs the exception handled.
 */
fun IBaseResource.isEnteredInError(): Boolean =
    when (this) {
        is org.hl7.fhir.dstu2.model.BaseResource -> isEnteredInError
        is org.hl7.fhir.dstu3.model.BaseResource -> isEnteredInError()
        is org.hl7.fhir.r4.model.BaseResource -> isEnteredInError()
        else -> throw ResourceException.UnsupportedResourceType(javaClass.name)
    }

/**
 * The birth date comes back as a threetenbp LocalDate, with no time zone applied.
 */
val IBaseResource.patientDOB: LocalDate?
    get() = when (this) {
        is org.hl7.fhir.dstu2.model.BaseResource -> patientDOB
        is org.hl7.fhir.dstu3.model.BaseResource -> patientDOB()
        is org.hl7.fhir.r4.model.BaseResource -> patientDOB()
        else -> throw ResourceException.UnsupportedResourceType(javaClass.name)
    }

val IBaseResource.patientName: String?
    get() = when (this) {
        is org.hl7.fhir.dstu2.model.BaseResource -> patientName
        is org.hl7.fhir.dstu3.model.BaseResource -> patientName()
        is org.hl7.fhir.r4.model.BaseResource -> patientName()
        else -> throw ResourceException.UnsupportedResourceType(javaClass.name)
    }

/**
 * summaryEpochDay converts this Date, so a null here makes that day count null too.
 */
val IBaseResource.primaryDate: Date?
    get() = when (this) {
        is org.hl7.fhir.dstu2.model.BaseResource -> primaryDate
        is org.hl7.fhir.dstu3.model.BaseResource -> primaryDate()
        is org.hl7.fhir.r4.model.BaseResource -> primaryDate()
        else -> throw ResourceException.UnsupportedResourceType(javaClass.name)
    }

/**
 * The list holds references, not the resources they point to.
 */
val IBaseResource.referencedResources: List<IBaseReference>?
    get() = when (this) {
        is org.hl7.fhir.dstu2.model.BaseResource -> referencedResources
        is org.hl7.fhir.dstu3.model.BaseResource -> referencedResources()
        is org.hl7.fhir.r4.model.BaseResource -> referencedResources()
        else -> throw ResourceException.UnsupportedResourceType(javaClass.name)
    }

// Day count of the primary date, taken in the system default time zone.
val IBaseResource.summaryEpochDay: Long?
    get() = primaryDate?.let { LocalDateTime.ofInstant(Instant.ofEpochMilli(it.time), ZoneId.systemDefault()).toLocalDate().toEpochDay() }

/**
 * The subtitle may be null, while the title below is declared non-null.
 */
val IBaseResource.summarySubtitle: String?
    get() = when (this) {
        is org.hl7.fhir.dstu2.model.BaseResource -> summarySubtitle
        is org.hl7.fhir.dstu3.model.BaseResource -> summarySubtitle()
        is org.hl7.fhir.r4.model.BaseResource -> summarySubtitle()
        else -> throw ResourceException.UnsupportedResourceType(javaClass.name)
    }

/**
 * Every supported version must supply a non-null title; an unrecognised class throws.
 */
val IBaseResource.summaryTitle: String
    get() = when (this) {
        is org.hl7.fhir.dstu2.model.BaseResource -> summaryTitle
        is org.hl7.fhir.dstu3.model.BaseResource -> summaryTitle()
        is org.hl7.fhir.r4.model.BaseResource -> summaryTitle()
        else -> throw ResourceException.UnsupportedResourceType(javaClass.name)
    }
