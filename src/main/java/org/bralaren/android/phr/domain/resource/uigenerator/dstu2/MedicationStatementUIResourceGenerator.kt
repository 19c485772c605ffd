/*
 * Turns a FHIR DSTU2 MedicationStatement into display text for the app, including detail rows, a
 * title, a status and a type label, all using localized strings. getResourceDetailEntries reads
 * the statement's fields in a fixed order and adds one labeled row for each value that is present
 * and can be formatted. The medication comes either from an inline codeable concept or from a
 * reference that the ReferenceResolver resolves as a Medications record. getResourceSummaryValues
 * picks one name and getResourceDetailTitle reuses it, while the second value of the pair is
 * always null here.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.dstu2

import android.content.Context
import org.hl7.fhir.dstu2.model.Medication
import org.hl7.fhir.dstu2.model.MedicationStatement
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.R
import org.bralaren.android.phr.domain.resource.ReferenceResolver
import org.bralaren.android.phr.domain.resource.ResourceDetailItem

class MedicationStatementUIResourceGenerator: DSTU2UIResourceGenerator<MedicationStatement>(){
    override fun isSupported(resource: IBaseResource): Boolean {
        return resource is MedicationStatement
    }

    override suspend fun getResourceDetailEntries(
        context: Context,
        record: MedicationStatement,
        referenceResolver: ReferenceResolver
    ): List<ResourceDetailItem> {
        // Rows keep the order they are added in: date asserted, status, effective date, dosage
        // texts, then medication rows.
        val res = ArrayList<ResourceDetailItem>()

        if (record.hasDateAsserted()) {
            val dateAsserted = formatDateTime(record.dateAssertedElement)

            // A date that formats to null is skipped rather than shown as an empty row.
            if (dateAsserted != null)
                res.add(ResourceDetailItem(
                    context.getString(R.string.date_asserted),
                    dateAsserted
                ))
        }

        if (record.hasStatus()){
            res.add(
                ResourceDetailItem(
                    context.getString(R.string.status),
                    record.status.display
                )
            )
        }

        if (record.hasEffective()){
            // A dateTime and a Period both give a row under the same effective-date label, and any
            // other effective type adds nothing.
            if (record.hasEffectiveDateTimeType()){
                val effectiveDate = formatDateTime(record.effectiveDateTimeType)

                if (effectiveDate != null)
                    res.add(ResourceDetailItem(
                        context.getString(R.string.date_effective),
                        effectiveDate
                    ))
            } else if (record.hasEffectivePeriod()){
                val effectivePeriod = formatPeriod(record.effectivePeriod)

                if (effectivePeriod != null)
                    res.add(ResourceDetailItem(
                        context.getString(R.string.date_effective),
                        effectivePeriod
                    ))
            }
        }

        if (record.hasDosage()){
            // Each dosage with text adds its own row, so two such dosages give two
            // dosage-instruction rows.
            for (d in record.dosage) {
                if (d.hasText())
                    res.add(ResourceDetailItem(
                        context.getString(R.string.dosage_instructions),
                        d.text
                    ))
            }
        }

        // An inline concept takes precedence, so the reference is looked at only when no concept
        // is present.
        if (record.hasMedicationCodeableConcept()){
            res.addAll(toDetailItems(context, record.medicationCodeableConcept))
        } else if (record.hasMedicationReference()){
            // A null from invokeOrNull ends the method early with the rows gathered so far.
            val reference = invokeOrNull {
                return@invokeOrNull record.medicationReference
            } ?: return res

            // The display row is added before resolving, so it stays even when the lookup finds no
            // Medication.
            val referenceDisplay = getReferenceDisplay(reference)

            if (referenceDisplay != null)
                res.add(ResourceDetailItem(
                    context.getString(R.string.fhir_source_text),
                    referenceDisplay
                ))

            val medication = referenceResolver.resolveReference(
                reference,
                FHIRRecordType.Medications
            )

            // Any other resolved result leaves only the display row, and returning early on a null
            // code skips nothing because this is the last step.
            if (medication is Medication){
                val code = invokeOrNull { medication.code } ?: return res
                res.addAll(toDetailItems(context, code))
            }
        }

        return res
    }

    override suspend fun getResourceDetailTitle(
        context: Context,
        record: MedicationStatement,
        referenceResolver: ReferenceResolver
    ): String = getResourceSummaryValues(context, record, referenceResolver).first

    override suspend fun getStatus(
        context: Context,
        record: MedicationStatement,
        referenceResolver: ReferenceResolver
    ): String? = if (record.hasStatus())
            /**
             * A missing status gives the localized unknown-status text.
             */
            record.status.display else
                context.getString(R.string.unknown_status)


    override suspend fun getResourceSummaryValues(
        context: Context,
        record: MedicationStatement,
        referenceResolver: ReferenceResolver
    ): Pair<String, String?> {
        val unknownMedicationText = context.getString(R.string.unknown_medication)

        // With no medication of either kind, the unknown-medication text is the name.
        if (!record.hasMedication()) return Pair(unknownMedicationText, null)

        if (record.hasMedicationCodeableConcept()){
            val concept = record.medicationCodeableConcept
            val conceptText = getCodeableConceptText(concept)

            // An inline concept without text falls straight to the unknown text and never tries a
            // reference.
            if (conceptText != null) return Pair(conceptText, null)

            return Pair(unknownMedicationText, null)
        }

        val reference = invokeOrNull {
            return@invokeOrNull record.medicationReference
        } ?: return Pair(unknownMedicationText, null)

        val medication = referenceResolver.resolveReference(
            reference,
            FHIRRecordType.Medications
        )


        // The resolved code's text wins over the reference display, so code text "Aspirin" with
        // display "Med A" gives ("Aspirin", null).
        if (medication is Medication){
            val code = invokeOrNull { medication.code }

            if (code != null){
                val codeText = getCodeableConceptText(code)

                if (codeText != null) return Pair(codeText, null)
            }
        }


        // This is reached when resolution gives no Medication or its code has no text.
        val referenceDisplayText = getReferenceDisplay(reference)

        return if (referenceDisplayText != null)
            Pair(referenceDisplayText, null) else
                Pair(unknownMedicationText, null)
    }

    override suspend fun getResourceType(
        context: Context,
        record: MedicationStatement,
        referenceResolver: ReferenceResolver
    ): String? = context.getString(R.string.medication)
}
