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

    override fun supports(resource: IBaseResource) = resource is Coverage

    override suspend fun getDetailItems(
        context: Context,
        resource: Coverage,
        resolver: ReferenceResolver
    ): List<ResourceDetailItem> {
        // Rows are added in the order of the steps below, so moving a block changes the order of
        // the detail list. An absent field adds no row.
        val items = mutableListOf<ResourceDetailItem>()
        helpers.lookup { resource.status }?.let { status ->
            items.add(ResourceDetailItem(context.getString(R.string.status), status.display))
        }
        // return@let leaves only this lambda when the type has no text. No empty row is added, and
        // the later fields still run.
        helpers.lookup { resource.type }?.let { type ->
            items.add(ResourceDetailItem(context.getString(R.string.type), helpers.text(type) ?: return@let))
        }
        helpers.lookup { resource.network }?.let { network ->
            items.add(ResourceDetailItem(context.getString(R.string.network), network))
        }
        helpers.lookup { resource.period }?.let { period ->
            helpers.lookup { period.startElement }?.let { date ->
                items.add(
                    ResourceDetailItem(
                        context.getString(R.string.coverage_start),
                        helpers.dateText(date) ?: return@let
                    )
                )
            }

            // Start and end sit in separate lambdas, so a missing or unformattable start date does
            // not stop the end date from being shown.
            helpers.lookup { period.endElement }?.let { date ->
                items.add(
                    ResourceDetailItem(
                        context.getString(R.string.coverage_end),
                        helpers.dateText(date) ?: return@let
                    )
                )
            }
        }
        if (resource.hasSubscriber()) {
            helpers.lookup { resource.subscriber }
                ?.let { subscriberRef ->
                    val patient =
                        resolver.resolveReference(subscriberRef, FHIRRecordType.Patient) as? Patient
                    // A reference that does not resolve to a Patient, or a Patient with no names,
                    // adds no row. Only the first name is shown.
                    patient?.let { helpers.lookup { it.name } }?.firstOrNull()?.let {
                        items.add(
                            ResourceDetailItem(
                                context.getString(R.string.subscriber),
                                it.nameAsSingleString
                            )
                        )
                    }
                }
        }
        helpers.lookup { resource.subscriberId }?.let { subscriberId ->
            items.add(ResourceDetailItem(context.getString(R.string.subscriber_id), subscriberId))
        }
        // Same resolution rule as the subscriber: a non-Patient result or an empty name list adds
        // nothing.
        helpers.lookup { resource.policyHolder }?.let { holderRef ->
            val patient = resolver.resolveReference(holderRef, FHIRRecordType.Patient) as? Patient
            patient?.let { helpers.lookup { it.name } }?.firstOrNull()?.let {
                items.add(
                    ResourceDetailItem(
                        context.getString(R.string.policy_holder),
                        it.nameAsSingleString
                    )
                )
            }
        }
        helpers.lookup { resource.beneficiary }?.let { beneficiaryRef ->
            val patient = resolver.resolveReference(beneficiaryRef, FHIRRecordType.Patient) as? Patient
            patient?.let { helpers.lookup { it.name } }?.firstOrNull()?.let {
                items.add(
                    ResourceDetailItem(
                        context.getString(R.string.beneficiary),
                        it.nameAsSingleString
                    )
                )
            }
        }
        if (resource.hasRelationship()) {
            helpers.lookup { resource.relationship }?.let { relationship ->
                items.add(
                    ResourceDetailItem(
                        context.getString(R.string.relationship),
                        helpers.text(relationship)
                            ?: return@let
                    )
                )
            }
        }
        return items
    }

    /**
     * Falls back from network to subscriber ID, then to a fixed string. Unlike getSummary, the
     * type is not consulted here.
     */
    override suspend fun getTitle(
        context: Context,
        resource: Coverage,
        resolver: ReferenceResolver
    ) = helpers.lookup { resource.network }
        ?: helpers.lookup { resource.subscriberId }
        ?: context.getString(R.string.unknown_coverage)

    override suspend fun getStatusText(
        context: Context,
        resource: Coverage,
        resolver: ReferenceResolver
    ) = helpers.lookup { resource.status }?.display ?: context.getString(R.string.unknown_status)

    /**
     * Same fallback as getTitle, with the system of the type's first coding as an extra step. The
     * second element is always null.
     */
    override suspend fun getSummary(
        context: Context,
        resource: Coverage,
        resolver: ReferenceResolver
    ) = Pair(helpers.lookup { resource.network }
        ?: helpers.lookup { resource.subscriberId }
        ?: helpers.lookup { resource.type?.coding?.firstOrNull()?.system }
        ?: context.getString(R.string.unknown_coverage), null)

    /**
     * Uses the generic coverage label when the type is absent or has no text.
     */
    override suspend fun getTypeLabel(
        context: Context,
        resource: Coverage,
        resolver: ReferenceResolver
    ) = helpers.lookup { resource.type }?.let { helpers.text(it) }
        ?: context.getString(R.string.coverage)

}
