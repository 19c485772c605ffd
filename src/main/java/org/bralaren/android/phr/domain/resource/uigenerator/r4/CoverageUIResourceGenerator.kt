/*
 * Turns an R4 Coverage resource into labelled display rows and short summary texts. getItems walks
 * the coverage fields in a fixed order and adds a ResourceDetailItem only when a value is present
 * and, for coded fields, renders to text. Subscriber, policy holder and beneficiary references are
 * resolved through the ReferenceResolver as Patient records and shown by their first name entry.
 * Each title and summary method takes the first available text from a fallback chain that ends in
 * a localized placeholder.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.r4

import android.content.Context
import org.hl7.fhir.instance.model.api.IBaseResource
import org.hl7.fhir.r4.model.Coverage
import org.hl7.fhir.r4.model.Patient
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.R
import org.bralaren.android.phr.domain.resource.ReferenceResolver
import org.bralaren.android.phr.domain.resource.ResourceDetailItem

internal class CoverageUIResourceGenerator : R4UIResourceGenerator<Coverage>() {

    override fun isSupported(resource: IBaseResource) = resource is Coverage

    override suspend fun getItems(
        context: Context,
        resource: Coverage,
        resolver: ReferenceResolver
    ): List<ResourceDetailItem> {
        // Rows are appended in the order the checks run, so that order is the order shown; a
        // coverage with none of these fields yields an empty list.
        val items = mutableListOf<ResourceDetailItem>()
        HELPERS.invokeOrNull { resource.status }?.let { status ->
            items.add(ResourceDetailItem(context.getString(R.string.status), status.display))
        }
        // The return@let leaves the lambda before add when the concept has no text, so no row with
        // an empty value is added; the period and relationship blocks use the same pattern.
        HELPERS.invokeOrNull { resource.type }?.let { type ->
            items.add(ResourceDetailItem(context.getString(R.string.type), HELPERS.codeableConceptText(type) ?: return@let))
        }
        HELPERS.invokeOrNull { resource.network }?.let { network ->
            items.add(ResourceDetailItem(context.getString(R.string.network), network))
        }
        // Start and end are checked separately, so a period with only a start date produces just
        // the start row.
        HELPERS.invokeOrNull { resource.period }?.let { period ->
            HELPERS.invokeOrNull { period.startElement }?.let { date ->
                items.add(
                    ResourceDetailItem(
                        context.getString(R.string.coverage_start),
                        HELPERS.dateTimeToString(date) ?: return@let
                    )
                )
            }

            HELPERS.invokeOrNull { period.endElement }?.let { date ->
                items.add(
                    ResourceDetailItem(
                        context.getString(R.string.coverage_end),
                        HELPERS.dateTimeToString(date) ?: return@let
                    )
                )
            }
        }
        // hasSubscriber is tested first, so the reference is only resolved when the field is
        // populated.
        if (resource.hasSubscriber()) {
            HELPERS.invokeOrNull { resource.subscriber }
                ?.let { subscriberRef ->
                    val patient =
                        resolver.resolveReference(subscriberRef, FHIRRecordType.Patient) as? Patient
                    // A failed lookup, a result that is not a Patient, or a patient with no names
                    // all end the chain without a row; otherwise only the first HumanName is
                    // shown.
                    patient?.let { HELPERS.invokeOrNull { it.name } }?.firstOrNull()?.let {
                        items.add(
                            ResourceDetailItem(
                                context.getString(R.string.subscriber),
                                it.nameAsSingleString
                            )
                        )
                    }
                }
        }
        HELPERS.invokeOrNull { resource.subscriberId }?.let { subscriberId ->
            items.add(ResourceDetailItem(context.getString(R.string.subscriber_id), subscriberId))
        }
        // Each reference is resolved on its own, even when the holder and the beneficiary point to
        // the same Patient.
        HELPERS.invokeOrNull { resource.policyHolder }?.let { holderRef ->
            val patient = resolver.resolveReference(holderRef, FHIRRecordType.Patient) as? Patient
            patient?.let { HELPERS.invokeOrNull { it.name } }?.firstOrNull()?.let {
                items.add(
                    ResourceDetailItem(
                        context.getString(R.string.policy_holder),
                        it.nameAsSingleString
                    )
                )
            }
        }
        HELPERS.invokeOrNull { resource.beneficiary }?.let { beneficiaryRef ->
            val patient = resolver.resolveReference(beneficiaryRef, FHIRRecordType.Patient) as? Patient
            patient?.let { HELPERS.invokeOrNull { it.name } }?.firstOrNull()?.let {
                items.add(
                    ResourceDetailItem(
                        context.getString(R.string.beneficiary),
                        it.nameAsSingleString
                    )
                )
            }
        }
        if (resource.hasRelationship()) {
            HELPERS.invokeOrNull { resource.relationship }?.let { relationship ->
                items.add(
                    ResourceDetailItem(
                        context.getString(R.string.relationship),
                        HELPERS.codeableConceptText(relationship)
                            ?: return@let
                    )
                )
            }
        }
        return items
    }

    /**
     * Network comes first, then subscriber ID; for example, a coverage with no network but a
     * subscriberId is titled by that ID.
     */
    override suspend fun getTitle(
        context: Context,
        resource: Coverage,
        resolver: ReferenceResolver
    ) = HELPERS.invokeOrNull { resource.network }
        ?: HELPERS.invokeOrNull { resource.subscriberId }
        ?: context.getString(R.string.unknown_coverage)

    /**
     * Fills the summary date slot with the status display text rather than a date.
     */
    override suspend fun getSummaryDate(
        context: Context,
        resource: Coverage,
        resolver: ReferenceResolver
    ) = HELPERS.invokeOrNull { resource.status }?.display ?: context.getString(R.string.unknown_status)

    /**
     * Same chain as getTitle with one more step, the system of the first type coding, before the
     * placeholder; the second element of the pair is always null.
     */
    override suspend fun getSummaryFields(
        context: Context,
        resource: Coverage,
        resolver: ReferenceResolver
    ) = Pair(HELPERS.invokeOrNull { resource.network }
        ?: HELPERS.invokeOrNull { resource.subscriberId }
        ?: HELPERS.invokeOrNull { resource.type?.coding?.firstOrNull()?.system }
        ?: context.getString(R.string.unknown_coverage), null)

    /**
     * Uses the type's text when it renders, otherwise the generic coverage label.
     */
    override suspend fun getSummaryTitle(
        context: Context,
        resource: Coverage,
        resolver: ReferenceResolver
    ) = HELPERS.invokeOrNull { resource.type }?.let { HELPERS.codeableConceptText(it) }
        ?: context.getString(R.string.coverage)

}
