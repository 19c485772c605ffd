/*
 * Turns a DSTU2 MedicationOrder into the labelled rows, title, status and summary shown for that
 * resource. getResourceDetailEntries collects detail rows in a fixed order. getResourceDetailTitle
 * reuses the first value of getResourceSummaryValues, so both pick the medication name the same
 * way. When the medication is given as a reference rather than a coded concept, the
 * ReferenceResolver is asked for a Medication record, and that record's code supplies the name or
 * the coded rows. Labels and fallbacks are read from the Context's string resources, so the
 * text-producing methods need a valid Context.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.dstu2

import android.content.Context

import org.hl7.fhir.dstu2.model.CodeableConcept
import org.hl7.fhir.dstu2.model.Medication
import org.hl7.fhir.dstu2.model.MedicationOrder
import org.hl7.fhir.dstu2.model.Reference
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.R
import org.bralaren.android.phr.domain.resource.ReferenceResolver
import org.bralaren.android.phr.domain.resource.ResourceDetailItem

class MedicationOrderUIResourceGenerator : DSTU2UIResourceGenerator<MedicationOrder>() {

    /**
     * Matches MedicationOrder and any subclass of it, through the is check.
     */
    override fun isSupported(resource: IBaseResource): Boolean {
        return resource is MedicationOrder
    }

    override suspend fun getResourceDetailEntries(
        context: Context,
        resource: MedicationOrder,
        resolver: ReferenceResolver
    ): List<ResourceDetailItem> {
        // Rows appear in the order they are added: date written, status, prescriber, dosage lines,
        // date ended, reason ended, then medication rows.
        val detailItems = mutableListOf<ResourceDetailItem>()

        if (resource.hasDateWritten()) {
            // When formatDateTime returns null, no row is added, rather than a row with an empty
            // value.
            formatDateTime(resource.dateWrittenElement)?.let {
                detailItems.add(ResourceDetailItem(
                    context.getString(R.string.date_written),
                    it
                ))
            }
        }

        if (resource.hasStatus()) {
            detailItems.add(ResourceDetailItem(
                context.getString(R.string.status),
                resource.status.display
            ))
        }

        if (resource.hasPrescriber()) {
            getReferenceDisplay(resource.prescriber)?.let {
                detailItems.add(ResourceDetailItem(
                    context.getString(R.string.prescribed_by),
                    it
                ))
            }
        }

        if (resource.hasDosageInstruction()) {
            // Each dosage instruction that has text gets its own row under the same label, so
            // three such instructions give three dosage rows; instructions without text are
            // skipped.
            resource.dosageInstruction.forEach {
                if (it.text != null) {
                    detailItems.add(ResourceDetailItem(
                        context.getString(R.string.dosage_instructions),
                        it.text
                    ))
                }
            }
        }

        if (resource.hasDateEnded()) {
            formatDateTime(resource.dateEndedElement)?.let {
                detailItems.add(ResourceDetailItem(
                    context.getString(R.string.date_ended),
                    it
                ))
            }
        }

        if (resource.hasReasonEnded()) {
            getCodeableConceptText(resource.reasonEnded)?.let {
                detailItems.add(ResourceDetailItem(
                    context.getString(R.string.reason_ended),
                    it
                ))
            }
        }

        // A coded medication takes precedence, and the reference is only consulted when no
        // codeable concept is present.
        if (resource.hasMedicationCodeableConcept()) {
            detailItems.addAll(toDetailItems(context, resource.medicationCodeableConcept))
        } else if (resource.hasMedicationReference()) {
            // A null from invokeOrNull skips both the source-text item and the resolved
            // medication's code items.
            invokeOrNull<Reference?> { resource.medicationReference }?.let { medicationReference ->
                getReferenceDisplay(medicationReference)?.let {
                    detailItems.add(ResourceDetailItem(
                        context.getString(R.string.fhir_source_text),
                        it
                    ))
                }

                (resolver.resolveReference(medicationReference, FHIRRecordType.Medications) as? Medication)?.let { medication ->
                    invokeOrNull<CodeableConcept> { medication.code }?.let { code ->
                        detailItems.addAll(toDetailItems(context, code))
                    }
                }
            }
        }

        return detailItems
    }

    /**
     * Because the title is the summary's first value, it follows the same medication-name
     * fallbacks.
     */
    override suspend fun getResourceDetailTitle(
        context: Context,
        resource: MedicationOrder,
        resolver: ReferenceResolver
    ) = getResourceSummaryValues(context, resource, resolver).first

    /**
     * Falls back to the localized unknown-status string when the order carries no status.
     */
    override suspend fun getStatus(
        context: Context,
        resource: MedicationOrder,
        resolver: ReferenceResolver
    ) = if (resource.hasStatus())
            resource.status.display
        else context.getString(R.string.unknown_status)

    /**
     * The second element of the pair is null on every path; only the first carries the medication
     * name.
     */
    override suspend fun getResourceSummaryValues(
        context: Context,
        resource: MedicationOrder,
        resolver: ReferenceResolver
    ): Pair<String, String?> {
        // Here it is the unknown-medication fallback string, and every branch below reuses it.
        return context.getString(R.string.unknown_medication).let {
            if (resource.hasMedication()) {
                if (resource.hasMedicationCodeableConcept()) {
                    getCodeableConceptText(resource.medicationCodeableConcept)?.let { text ->
                        Pair(text, null)
                    } ?: Pair(it, null)
                } else {
                    invokeOrNull<Reference?> {
                        resource.medicationReference
                    }?.let { medicationReference ->
                        val medication = resolver.resolveReference(medicationReference, FHIRRecordType.Medications) as? Medication
                        // Because let is inline, this return exits getResourceSummaryValues
                        // directly from inside the lambda.
                        return Pair(
                            medication?.let {
                                invokeOrNull<CodeableConcept?> {
                                    it.code
                                }?.let { code ->
                                    getCodeableConceptText(code)
                                }
                            } ?: getReferenceDisplay(medicationReference) ?: it
                        , null)
                    } ?: Pair(it, null)
                }
            } else {
                Pair(it, null)
            }
        }
    }

    override suspend fun getResourceType(
        context: Context,
        resource: MedicationOrder,
        resolver: ReferenceResolver
    ): String {
        // Every order gets the same type label, whatever its content.
        return context.getString(R.string.medication)
    }
}
