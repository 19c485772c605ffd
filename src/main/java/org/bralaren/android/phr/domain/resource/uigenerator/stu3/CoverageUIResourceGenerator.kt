/*
 * Turns an STU3 Coverage resource into display text for the UI: a list of labelled detail rows, a
 * title, a summary title, a summary date slot and summary fields. Every getter reads fields
 * through HELPERS.invokeOrNull. A row is skipped, or a string resource is used in its place, when
 * that read yields null. Subscriber, policy holder and beneficiary are references resolved through
 * the ReferenceResolver, and only a resolved Patient adds a row, using its first name. isSupported
 * limits this generator to Coverage resources.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.stu3

import android.content.Context
import org.hl7.fhir.dstu3.model.Coverage
import org.hl7.fhir.dstu3.model.Patient
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.R
import org.bralaren.android.phr.domain.resource.ReferenceResolver
import org.bralaren.android.phr.domain.resource.ResourceDetailItem

class CoverageUIResourceGenerator: STU3UIResourceGenerator<Coverage>(){
    override suspend fun getItems(
        context: Context,
        coverage: Coverage,
        fhirHelper: ReferenceResolver
    ): List<ResourceDetailItem> {
        // Rows are added in a fixed order: status, type, network, period start and end, plan,
        // subscriber, subscriber id, policy holder, beneficiary, relationship. Any row whose value
        // is missing is left out, so the list can be empty.
        val details = mutableListOf<ResourceDetailItem>()

        HELPERS.invokeOrNull { coverage.status }?.let {
            details.add(ResourceDetailItem(context.getString(R.string.status), it.display))
        }

        HELPERS.invokeOrNull { coverage.type }?.let {
            HELPERS.codeableConceptText(it)?.let{
                details.add(ResourceDetailItem(context.getString(R.string.type), it))
            }
        }

        HELPERS.invokeOrNull { coverage.network }?.let {
            details.add(ResourceDetailItem(context.getString(R.string.network), it))
        }

        // Start and end are checked separately, so a period with only a start yields just the
        // start row.
        HELPERS.invokeOrNull { coverage.period }?.let { period ->
            HELPERS.invokeOrNull { period.startElement }?.let { HELPERS.dateTimeToString(it) }?.let {
                details.add(ResourceDetailItem(context.getString(R.string.coverage_start), it))
            }
            HELPERS.invokeOrNull { period.endElement }?.let { HELPERS.dateTimeToString(it) }?.let {
                details.add(ResourceDetailItem(context.getString(R.string.coverage_end), it))
            }
        }

        HELPERS.invokeOrNull { coverage.grouping }?.let { grouping ->
            // Prefer group and plan display, else fall back to sub-group and sub-plan display
            val plan = if(grouping.hasGroupDisplay() && grouping.hasPlanDisplay()){
                "${grouping.groupDisplay} ${grouping.planDisplay}"
            }
            else if(grouping.hasSubGroupDisplay() && grouping.hasSubPlanDisplay()){
                "${grouping.subGroupDisplay} ${grouping.subPlanDisplay}"
            }
            else{
                // Pairs are never mixed: a group display with a sub-plan display but no plan
                // display falls through to here, and no plan row is added.
                null
            }

            plan?.let {
                details.add(ResourceDetailItem(context.getString(R.string.plan_details), it))
            }
        }

        // The chain stops at the first null: an absent reference, one the resolver cannot resolve,
        // a result that is not a Patient, or a patient with no names.
        if(coverage.hasSubscriber()){
            HELPERS.invokeOrNull { coverage.subscriber }?.let{
                fhirHelper.resolveReference(it, FHIRRecordType.Patient)
            }?.let{ if(it is Patient) it else null}?.let{ patient ->
                HELPERS.invokeOrNull { patient.name }?.firstOrNull()
            }?.let{
                val label = context.getString(R.string.subscriber)
                // Only the first entry of the patient's name list is shown; any later names are
                // ignored.
                val value = it.nameAsSingleString
                details.add(ResourceDetailItem(label, value))
            }
        }

        HELPERS.invokeOrNull { coverage.subscriberId }?.let {
            details.add(ResourceDetailItem(context.getString(R.string.subscriber_id), it))
        }

        // Same resolve, Patient check and first-name chain as for the subscriber, but without a
        // prior hasPolicyHolder check.
        HELPERS.invokeOrNull { coverage.policyHolder }?.let{
            fhirHelper.resolveReference(it, FHIRRecordType.Patient)
        }?.let{ if(it is Patient) it else null }?.let{ patient ->
            HELPERS.invokeOrNull { patient.name }?.firstOrNull()
        }?.let{
            val label = context.getString(R.string.policy_holder)
            val value = it.nameAsSingleString
            details.add(ResourceDetailItem(label, value))
        }

        HELPERS.invokeOrNull { coverage.beneficiary }?.let {
            fhirHelper.resolveReference(it, FHIRRecordType.Patient)
        }?. let { if(it is Patient) it else null}?. let{ patient->
            HELPERS.invokeOrNull { patient.name }?.firstOrNull()
        }?.let{
            val label = context.getString(R.string.beneficiary)
            val value = it.nameAsSingleString
            details.add(ResourceDetailItem(label, value))
        }

        if(coverage.hasRelationship()) {
            HELPERS.invokeOrNull { coverage.relationship }?.let {
                HELPERS.codeableConceptText(it)?.let{
                    details.add(ResourceDetailItem(context.getString(R.string.relationship), it))
                }
            }
        }

        return details
    }

    override suspend fun getTitle(
        context: Context,
        coverage: Coverage,
        fhirHelper: ReferenceResolver
    ): String {
        // Network wins over subscriberId, and the unknown-coverage string means the title is never
        // null even when both are absent.
        return HELPERS.invokeOrNull { coverage.network }
            ?: HELPERS.invokeOrNull { coverage.subscriberId }
            ?: context.getString(R.string.unknown_coverage)
    }

    override suspend fun getSummaryDate(
        context: Context,
        coverage: Coverage,
        fhirHelper: ReferenceResolver
    ): String {
        // The summary date slot holds the status display, not a date; a missing status gives the
        // unknown-status string.
        return HELPERS.invokeOrNull { coverage.status }?. let {
            it.display
        } ?: context.getString(R.string.unknown_status)
    }

    override suspend fun getSummaryFields(
        context: Context,
        coverage: Coverage,
        fhirHelper: ReferenceResolver
    ): Pair<String, String?> {
        // Uses the same order as getTitle, but tries the system of the type's first coding before
        // the fallback string. The second element of the pair is always null.
        return (HELPERS.invokeOrNull { coverage.network }
            ?: HELPERS.invokeOrNull { coverage.subscriberId }
            ?: HELPERS.invokeOrNull { coverage.type?.coding?.firstOrNull()?.system }
            ?: context.getString(R.string.unknown_coverage))to null
    }

    override suspend fun getSummaryTitle(
        context: Context,
        coverage: Coverage,
        fhirHelper: ReferenceResolver
    ): String {
        // The generic coverage label is used when type is absent or codeableConceptText returns
        // null for it.
        return HELPERS.invokeOrNull { coverage.type }?.let {
            HELPERS.codeableConceptText(it)
        }  ?: context.getString(R.string.coverage)
    }

    override fun isSupported(resource: IBaseResource): Boolean = resource is Coverage
}
