/*
 * Turns a DSTU2 FHIR Procedure into the strings a detail screen shows: a labelled list of detail
 * entries, a summary pair, a title, a status and a type label. getResourceDetailEntries walks the
 * procedure's fields in a fixed order. It uses inherited helpers to turn codeable concepts,
 * references and performed values into text, and skips any that give null. The summary, status and
 * type each fall back to a localized placeholder string when the needed field is absent. The title
 * is taken from the summary pair, so the two change together.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.dstu2

import android.content.Context
import org.hl7.fhir.dstu2.model.Procedure
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.phr.R
import org.bralaren.android.phr.domain.resource.ReferenceResolver
import org.bralaren.android.phr.domain.resource.ResourceDetailItem

class ProcedureUIResourceGenerator : DSTU2UIResourceGenerator<Procedure>() {

    override fun isSupported(resource: IBaseResource): Boolean = resource is Procedure

    /**
     * Entries come out in the order the checks run, so moving a block reorders the screen.
     * Repeated fields such as body site or performer yield one entry per element, all under the
     * same label.
     */
    override suspend fun getResourceDetailEntries(context: Context, procedure: Procedure, resolver: ReferenceResolver): List<ResourceDetailItem> {

        val details = mutableListOf<ResourceDetailItem>()

        if (procedure.hasCategory()) {
            getCodeableConceptText(procedure.category)?.let {
                details.add(ResourceDetailItem(context.getString(R.string.category), it))
            }
        }

        if (procedure.hasPerformed()) {
            formatValue(procedure.performed)?.let {
                details.add(ResourceDetailItem(context.getString(R.string.performed), it))
            }
        }

        if (procedure.hasStatus()) {
            details.add(ResourceDetailItem(context.getString(R.string.status), procedure.status.display))
        }

        // Reasons for not performing are listed only when the notPerformed flag is set; reasons
        // present while the flag is false are not shown.
        if (procedure.notPerformed) {
            procedure.reasonNotPerformed.forEach {
                getCodeableConceptText(it)?.let {
                    details.add(ResourceDetailItem(context.getString(R.string.reason_not_performed), it))
                }
            }
        }

        if (procedure.hasBodySite()) {
            procedure.bodySite.forEach {
                getCodeableConceptText(it)?.let {
                    details.add(ResourceDetailItem(context.getString(R.string.body_site), it))
                }
            }
        }

        // A reason is either a codeable concept or a reference. The concept wins, and the
        // reference is read only when no concept is present.
        if (procedure.hasReason()) {
            if (procedure.hasReasonCodeableConcept()) {
                getCodeableConceptText(procedure.reasonCodeableConcept)?.let {
                    details.add(ResourceDetailItem(context.getString(R.string.reason), it))
                }
            }
            else if (procedure.hasReasonReference()) {
                getReferenceDisplay(procedure.reasonReference)?.let {
                    details.add(ResourceDetailItem(context.getString(R.string.reason), it))
                }
            }
        }

        if (procedure.hasPerformer()) {
            procedure.performer.forEach {
                // Each performer's actor reference is turned into display text, and performers
                // whose display comes back null add nothing.
                getReferenceDisplay(it.actor)?.let {
                    details.add(ResourceDetailItem(context.getString(R.string.performer), it))
                }
            }
        }

        if (procedure.hasLocation()) {
            getReferenceDisplay(procedure.location)?.let {
                details.add(ResourceDetailItem(context.getString(R.string.location), it))
            }
        }

        if (procedure.hasOutcome()) {
            getCodeableConceptText(procedure.outcome)?.let {
                details.add(ResourceDetailItem(context.getString(R.string.outcome), it))
            }
        }

        if (procedure.hasComplication()) {
            procedure.complication.forEach {
                getCodeableConceptText(it)?.let {
                    details.add(ResourceDetailItem(context.getString(R.string.complication), it))
                }
            }
        }

        if (procedure.hasFollowUp()) {
            procedure.followUp.forEach {
                getCodeableConceptText(it)?.let {
                    details.add(ResourceDetailItem(context.getString(R.string.follow_up), it))
                }
            }
        }

        if (procedure.hasNotes()) {
            procedure.notes.forEach {
                // Unlike the other fields, note text is added without a null check.
                details.add(ResourceDetailItem(context.getString(R.string.annotation), it.text))
            }
        }

        // The code's entries come from toDetailItems and are appended after every other field.
        if (procedure.hasCode()) {
            details.addAll(toDetailItems(context, procedure.code))
        }

        return details
    }

    /**
     * Reuses the second element of the summary pair, so any change to what
     * getResourceSummaryValues puts there changes the title too.
     */
    override suspend fun getResourceDetailTitle(context: Context, procedure: Procedure, resolver: ReferenceResolver): String? = getResourceSummaryValues(context, procedure, resolver).second

    /**
     * Falls back to a localized unknown-status string when no status is set.
     */
    override suspend fun getStatus(context: Context, procedure: Procedure, resolver: ReferenceResolver): String = when (procedure.hasStatus()) {
        true -> procedure.status.display
        false -> context.getString(R.string.unknown_status)
    }

    /**
     * The first element is the procedure's code text, or the unknown-procedure string when the
     * code is absent, empty or gives no text. The second element is null in every branch.
     */
    override suspend fun getResourceSummaryValues(context: Context, procedure: Procedure, resolver: ReferenceResolver): Pair<String, String?> {
        val unknownConditionString = context.getString(R.string.unknown_procedure)

        if (!procedure.hasCode()) {
            return Pair(unknownConditionString, null)
        }

        val codableConcept = procedure.code
        // A code that is present but holds nothing still counts as unknown, for example a
        // CodeableConcept with no codings and no text.
        if (codableConcept.isEmpty) {
            return Pair(unknownConditionString, null)
        }

        return getCodeableConceptText(codableConcept)?.let { Pair(it, null) } ?: Pair(unknownConditionString, null)
    }

    override suspend fun getResourceType(context: Context, procedure: Procedure, resolver: ReferenceResolver): String {
        val procedureString = context.getString(R.string.procedure)

        // Category text labels the type. With no category, or a category whose text is null, the
        // generic procedure string is used.
        return when (procedure.hasCategory()) {
            true -> getCodeableConceptText(procedure.category) ?: procedureString
            false -> procedureString
        }
    }
}
