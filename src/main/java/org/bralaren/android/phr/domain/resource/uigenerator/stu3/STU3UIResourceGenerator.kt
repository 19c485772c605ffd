/*
 * Does for FHIR STU3 (dstu3 model classes) the same job that the R4 base does: it maps a resource
 * to detail and summary display data through per-type subclasses. Each entry point casts the
 * generic resource to T and calls the abstract hooks one after another, so a subclass only has to
 * supply strings and items. The companion offers the same formatting helpers over the dstu3
 * CodeableConcept, DateTimeType and Period types. Both the helpers and the entry points share one
 * date formatter.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.stu3

import android.content.Context

import java.text.SimpleDateFormat

import org.hl7.fhir.dstu3.model.BaseResource
import org.hl7.fhir.dstu3.model.CodeableConcept
import org.hl7.fhir.dstu3.model.DateTimeType
import org.hl7.fhir.dstu3.model.Period
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.phr.R
import org.bralaren.android.phr.domain.resource.ReferenceResolver
import org.bralaren.android.phr.domain.resource.ResourceDetailInfo
import org.bralaren.android.phr.domain.resource.ResourceDetailItem
import org.bralaren.android.phr.domain.resource.ResourceSummaryInfo
import org.bralaren.android.phr.domain.resource.ResourceSystemNames
import org.bralaren.android.phr.summary.converter.SummaryConverter

/**
 * T is bounded by the dstu3 BaseResource, so an R4 resource passed in is not of type T.
 */
abstract class STU3UIResourceGenerator<T : BaseResource> : SummaryConverter {

    companion object HELPERS {
        /**
         * Built once for the companion and reused by every helper below, so all dates use the same
         * default-locale style.
         */
        private val dateFormat = SimpleDateFormat.getDateInstance()

        /**
         * Order of preference: concept text, then the first coding's display, then that coding's
         * code, trying later codings only when earlier ones have neither. An empty concept gives
         * null.
         */
        fun codeableConceptText(codableConcept: CodeableConcept) =
            if(codableConcept.isEmpty) null else {
                if (codableConcept.text != null) codableConcept.text else {
                    codableConcept.coding.mapNotNull { coding ->
                        if(coding.hasDisplay()) coding.display else if (coding.hasCode()) coding.code else null
                    }.firstOrNull()
                }
            }

        /**
         * Yields null rather than throwing when the element has no value.
         */
        fun dateTimeToString(dateTimeType: DateTimeType) = dateTimeType.value?.let { dateFormat.format(it) }

        fun formatIdentifier(context: Context, system: String, value: String): String = context.getString(R.string.identifier_format_with_system, getSystemName(context, system), value)

        /**
         * Gives null only when both start and end are missing; an open-ended period still shows
         * its single known date.
         */
        fun periodToString(period: Period): String? {
            val start = period.start
            val end = period.end
            return if(start != null && end != null) "(${dateFormat.format(start)} - ${dateFormat.format(end)})" else {
                if(start != null) "Start: ${dateFormat.format(start)}" else {
                    if(end != null ) "End: ${dateFormat.format(end)}" else null
                }
            }
        }

        /**
         * Lets callers read deep getter chains in one expression; only a NullPointerException is
         * mapped to null.
         */
        fun <T> invokeOrNull(accessor: () -> T?) = try {
            accessor()
        }catch (e: NullPointerException) {
            null
        }

        fun getSystemName(context: Context, systemName: String) = ResourceSystemNames.INSTANCE.localizeSystem(context, systemName)
    }

    /**
     * The suppression is placed on each method here because each one holds its own unchecked cast
     * to T.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun buildSummary(context: Context, resource: IBaseResource, resolver: ReferenceResolver): ResourceDetailInfo =
        ResourceDetailInfo (
            getTitle(context, resource as T, resolver),
            getItems(context, resource, resolver)
        )

    /**
     * The let keeps the fields computed before the title and the date; a missing date becomes ""
     * and a missing first field becomes "".
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun buildSummaryInfo(
        context: Context,
        resource: IBaseResource,
        resolver: ReferenceResolver
    ): ResourceSummaryInfo =
        getSummaryFields(context, resource as T, resolver).let { fields ->
            ResourceSummaryInfo(
                getSummaryTitle(context, resource, resolver),
                fields.first.orEmpty(),
                fields.second,
                getSummaryDate(context, resource, resolver).orEmpty()
            )
        }

    /**
     * Subclasses implement these per resource type; the entry points above call them sequentially,
     * each suspend call finishing before the next starts.
     */
    abstract suspend fun getTitle(context: Context, resource: T, resolver: ReferenceResolver): String
    abstract suspend fun getItems(context: Context, resource: T, resolver: ReferenceResolver): List<ResourceDetailItem>
    abstract suspend fun getSummaryTitle(context: Context, resource: T, resolver: ReferenceResolver): String
    abstract suspend fun getSummaryDate(context: Context, resource: T, resolver: ReferenceResolver): String?
    abstract suspend fun getSummaryFields(context: Context, resource: T, resolver: ReferenceResolver): Pair<String?, String?>
}
