/*
 * Turns FHIR R4 resources into display data for the app's detail and summary screens. The two
 * SummaryConverter entry points cast the incoming resource to T and call abstract per-type hooks
 * that each subclass implements. buildSummary asks for the title, then the items. buildSummaryInfo
 * asks for the summary fields, then the title, then the date. Companion helpers turn coded
 * concepts, dates, periods and identifiers into display strings, and all date output goes through
 * one formatter created once.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.r4

import android.content.Context

import java.text.SimpleDateFormat

import org.hl7.fhir.instance.model.api.IBaseResource
import org.hl7.fhir.r4.model.BaseResource
import org.hl7.fhir.r4.model.CodeableConcept
import org.hl7.fhir.r4.model.DateTimeType
import org.hl7.fhir.r4.model.Period
import org.bralaren.android.phr.R
import org.bralaren.android.phr.domain.resource.ReferenceResolver
import org.bralaren.android.phr.domain.resource.ResourceDetailInfo
import org.bralaren.android.phr.domain.resource.ResourceDetailItem
import org.bralaren.android.phr.domain.resource.ResourceSummaryInfo
import org.bralaren.android.phr.domain.resource.ResourceSystemNames
import org.bralaren.android.phr.summary.converter.SummaryConverter

/**
 * Needed because of the casts to T: T is erased, so the cast cannot check T itself at run time,
 * and a resource of the wrong kind fails only where subclass code uses it as its concrete type.
 */
@Suppress("UNCHECKED_CAST")
abstract class R4UIResourceGenerator<T : BaseResource>: SummaryConverter {

    companion object HELPERS {
        /**
         * Formats the date part only, in the default style of the default locale; times are
         * dropped.
         */
        private val dateFormat = SimpleDateFormat.getDateInstance()

        /**
         * Returns null for an empty concept and prefers its text; otherwise it takes the first
         * coding with a display or code. For example, codings [{code "X"}, {display "Y"}] give
         * "X", because the first coding already yields its code.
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
         * Returns null when the element holds no value instead of formatting a missing date.
         */
        fun dateTimeToString(dateTimeType: DateTimeType) = dateTimeType.value?.let { dateFormat.format(it) }

        /**
         * Localizes the system URI through ResourceSystemNames before inserting it and the value
         * into the string resource.
         */
        fun formatIdentifier(context: Context, system: String, value: String): String = context.getString(R.string.identifier_format_with_system, getSystemName(context, system), value)

        /**
         * Both ends give "(start - end)", a single end gives "Start: …" or "End: …", and neither
         * gives null; the labels are fixed text, not string resources.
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
         * Runs the accessor and turns a NullPointerException into null; any other exception still
         * propagates to the caller.
         */
        fun <T> invokeOrNull(accessor: () -> T?) = try {
            accessor()
        }catch (e: NullPointerException) {
            null
        }

        fun getSystemName(context: Context, systemName: String) = ResourceSystemNames.INSTANCE.localizeSystem(context, systemName)
    }

    override suspend fun buildSummary(context: Context, resource: IBaseResource, resolver: ReferenceResolver):ResourceDetailInfo =
        ResourceDetailInfo (
            getTitle(context, resource as T, resolver),
            getItems(context, resource, resolver)
        )

    override suspend fun buildSummaryInfo(
        context: Context,
        resource: IBaseResource,
        resolver: ReferenceResolver
    ): ResourceSummaryInfo {
        // The fields are fetched first; below, a null first field becomes "", while the second
        // stays nullable.
        val fields = getSummaryFields(context, resource as T, resolver)
        return ResourceSummaryInfo(
            getSummaryTitle(context, resource, resolver),
            fields.first.orEmpty(),
            fields.second,
            getSummaryDate(context, resource, resolver).orEmpty()
        )
    }

    /**
     * These hooks do the per-type work; each receives the resource already cast to T and may use
     * the resolver to look up referenced resources.
     */
    abstract suspend fun getTitle(context: Context, resource: T, resolver: ReferenceResolver): String
    abstract suspend fun getItems(context: Context, resource: T, resolver: ReferenceResolver): List<ResourceDetailItem>
    abstract suspend fun getSummaryTitle(context: Context, resource: T, resolver: ReferenceResolver): String
    abstract suspend fun getSummaryDate(context: Context, resource: T, resolver: ReferenceResolver): String?
    abstract suspend fun getSummaryFields(context: Context, resource: T, resolver: ReferenceResolver): Pair<String?, String?>
}
