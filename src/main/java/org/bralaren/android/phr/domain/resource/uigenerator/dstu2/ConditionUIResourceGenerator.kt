/*
 * Turns a FHIR DSTU2 Condition into display text: a list of labeled detail rows, a title, a status
 * line and a type label. Each detail row is added only when the resource has that field, and rows
 * whose helper text comes back null are dropped, so the list may be empty. The title reuses the
 * first value of the summary pair, whose second value is always null here. The referenceResolver
 * argument is accepted by every override but read by none of them.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.dstu2

import android.content.Context

import org.hl7.fhir.dstu2.model.Condition
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.phr.R
import org.bralaren.android.phr.domain.resource.ReferenceResolver
import org.bralaren.android.phr.domain.resource.ResourceDetailItem
import org.bralaren.android.phr.util.toLocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

class ConditionUIResourceGenerator : DSTU2UIResourceGenerator<Condition>() {

    override fun isSupported(resource: IBaseResource): Boolean {
        return resource is Condition
    }

    override suspend fun getResourceDetailEntries(
        context: Context,
        condition: Condition,
        referenceResolver: ReferenceResolver
    ): List<ResourceDetailItem> {
        // The order of the adds below is the order rows are shown: clinical status first,
        // code-derived rows last.
        val detailItems = mutableListOf<ResourceDetailItem>()

        // Localized MEDIUM style follows the default locale, and the recorded value goes through
        // toLocalDate, so only a date with no time part is shown.
        val dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)

        if (condition.hasClinicalStatus()) {
            detailItems.add(
                ResourceDetailItem(
                    context.getString(
                        R.string.status
                    ), condition.clinicalStatus
                )
            )
        }
        if (condition.hasDateRecorded()) {
            detailItems.add(
                ResourceDetailItem(
                    context.getString(R.string.recorded),
                    dateFormatter.format(condition.dateRecorded.toLocalDate())
                )
            )
        }
        if (condition.hasVerificationStatus()) {
            detailItems.add(
                ResourceDetailItem(
                    context.getString(R.string.verification_status),
                    condition.verificationStatus.display
                )

            )
        }
        if (condition.hasCategory()) {
            // When the category yields no text, no category row is added.
            getCodeableConceptText(condition.category)?.also { categoryText ->
                detailItems.add(
                    ResourceDetailItem(context.getString(R.string.category), categoryText)
                )
            }
        }
        if (condition.hasBodySite()) {
            // Each body site gets its own row under the same label; for three sites where one has
            // null text, two rows are added.
            condition.bodySite.forEach { bodySiteCC ->
                getCodeableConceptText(bodySiteCC)?.also { bodySiteText ->
                    detailItems.add(
                        ResourceDetailItem(context.getString(R.string.body_site), bodySiteText)
                    )
                }
            }
        }
        if (condition.hasSeverity()) {
            getCodeableConceptText(condition.severity)?.also {
                detailItems.add(ResourceDetailItem(context.getString(R.string.severity), it))
            }
        }
        if (condition.hasStage()) {
            // Only the stage's summary concept is read for the stage row.
            getCodeableConceptText(condition.stage.summary)?.also {
                detailItems.add(ResourceDetailItem(context.getString(R.string.stage), it))
            }
        }
        if (condition.hasOnset()) {
            // A null formatted onset adds no row; abatement below follows the same rule.
            formatValue(condition.onset)?.also {
                detailItems.add(ResourceDetailItem(context.getString(R.string.onset), it))
            }
        }
        if (condition.hasAbatement()) {
            formatValue(condition.abatement)?.also {
                detailItems.add(ResourceDetailItem(context.getString(R.string.abatement), it))
            }
        }
        if (condition.hasNotes()) {
            detailItems.add(ResourceDetailItem(context.getString(R.string.notes), condition.notes))
        }
        if (condition.hasCode()) {
            // Code rows can be several items and are appended after all single-field rows.
            detailItems.addAll(toDetailItems(context, condition.code))
        }

        return detailItems
    }

    override suspend fun getResourceDetailTitle(
        context: Context,
        condition: Condition,
        referenceResolver: ReferenceResolver
    ): String {
        // Because the summary's second value is always null, the title is just the code text or
        // the unknown-condition string.
        return getResourceSummaryValues(context, condition, referenceResolver).first
    }

    override suspend fun getStatus(
        context: Context,
        condition: Condition,
        referenceResolver: ReferenceResolver
    ): String {
        return when {
            // Status comes from the verification status, not the clinical status, and falls back
            // to a generic unknown label when absent.
            condition.hasVerificationStatus() -> condition.verificationStatus.display
            else -> context.getString(R.string.unknown_status)
        }
    }

    override suspend fun getResourceSummaryValues(
        context: Context,
        condition: Condition,
        referenceResolver: ReferenceResolver
    ): Pair<String, String?> {
        val unknownConditionDefaultString = context.getString(R.string.unknown_condition_value)
        return when {
            // Three cases end in the unknown-condition string: no code, an empty code, or a code
            // whose text helper returns null.
            !condition.hasCode() -> unknownConditionDefaultString to null
            condition.code.isEmpty -> unknownConditionDefaultString to null
            else -> {
                (getCodeableConceptText(
                    condition.code) ?: unknownConditionDefaultString) to null
            }
        }
    }

    override suspend fun getResourceType(
        context: Context,
        condition: Condition,
        referenceResolver: ReferenceResolver
    ): String {
        val conditionDefaultTitle = context.getString(R.string.condition)

        return when {
            // Category text is preferred as the type label; a missing category or one with null
            // text falls back to the generic condition title.
            condition.hasCategory() ->
                getCodeableConceptText(condition.category) ?: conditionDefaultTitle
            else -> conditionDefaultTitle
        }
    }

}
