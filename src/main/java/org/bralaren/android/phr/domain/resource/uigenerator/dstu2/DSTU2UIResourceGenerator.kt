/*
 * Converts DSTU2 FHIR resources into the detail and summary objects the UI shows, and provides
 * string formatters for common FHIR data types. buildSummary and buildSummaryInfo cast the
 * incoming resource to the subclass's type T and then call the abstract hooks that each subclass
 * implements. The companion object's helpers turn codeable concepts, quantities, ranges, ratios,
 * periods and date types into display strings. All of its date output goes through one shared
 * date-only formatter.
 */
package org.bralaren.android.phr.domain.resource.uigenerator.dstu2

import android.content.Context
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import org.hl7.fhir.dstu2.model.Age
import org.hl7.fhir.dstu2.model.Attachment
import org.hl7.fhir.dstu2.model.BaseResource
import org.hl7.fhir.dstu2.model.CodeableConcept
import org.hl7.fhir.dstu2.model.DateTimeType
import org.hl7.fhir.dstu2.model.DateType
import org.hl7.fhir.dstu2.model.InstantType
import org.hl7.fhir.dstu2.model.Observation
import org.hl7.fhir.dstu2.model.Period
import org.hl7.fhir.dstu2.model.Quantity
import org.hl7.fhir.dstu2.model.Range
import org.hl7.fhir.dstu2.model.Ratio
import org.hl7.fhir.dstu2.model.Reference
import org.hl7.fhir.dstu2.model.SampledData
import org.hl7.fhir.dstu2.model.StringType
import org.hl7.fhir.dstu2.model.TimeType
import org.hl7.fhir.dstu2.model.Type
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.phr.R
import org.bralaren.android.phr.domain.resource.ReferenceResolver
import org.bralaren.android.phr.domain.resource.ResourceDetailInfo
import org.bralaren.android.phr.domain.resource.ResourceDetailItem
import org.bralaren.android.phr.domain.resource.ResourceSummaryInfo
import org.bralaren.android.phr.domain.resource.ResourceSystemNames
import org.bralaren.android.phr.summary.converter.SummaryConverter

/**
 * T is the one resource type a subclass handles. Both entry points cast to T without checking it,
 * because the generic type is erased. A resource of another BaseResource subtype therefore passes
 * the cast here and fails only where a hook uses it as T.
 */
abstract class DSTU2UIResourceGenerator<T:BaseResource>: SummaryConverter {
    override suspend fun buildSummary(context: Context, resource: IBaseResource, referenceResolver: ReferenceResolver): ResourceDetailInfo {
        // After the cast, resource is smart-cast to T, so the typed abstract hooks below can
        // receive it directly.
        @Suppress("UNCHECKED_CAST")
        resource as T
        // The title is built before the entries, so a subclass that depends on this order can rely
        // on it.
        val title = getResourceDetailTitle(context, resource, referenceResolver)
        val entries = getResourceDetailEntries(context,resource,referenceResolver)

        return ResourceDetailInfo(title, entries)
    }

    override suspend fun buildSummaryInfo(context: Context, resource: IBaseResource, referenceResolver: ReferenceResolver): ResourceSummaryInfo {
        @Suppress("UNCHECKED_CAST")
        resource as T

        // The first element of the pair is the main summary text; the second is an optional
        // secondary value, such as a unit, and may stay null.
        val values = getResourceSummaryValues(context,resource,referenceResolver)
        val type = getResourceType(context,resource,referenceResolver)
        // The getStatus result is passed as the last argument of ResourceSummaryInfo.
        val date = getStatus(context,resource,referenceResolver)

        // A null type or status becomes an empty string, but values.second is passed on as it is
        // and may be null.
        return ResourceSummaryInfo(type.orEmpty(),values.first, values.second,date.orEmpty())
    }

    /**
     * Checks if the first coding element of the [CodeableConcept] [codeableConcept] has the given system and code
     */
    fun containsCode(codeableConcept: CodeableConcept, system: String, code: String): Boolean {
        // Only the first coding is examined. For codings [A, B] where only B matches system and
        // code, the result is false. Both the system and the code must be present and equal to the
        // given values.
        return codeableConcept.hasCoding() &&
                codeableConcept.coding.isNotEmpty() &&
                codeableConcept.coding.iterator().next().let {
            it.hasCode() && it.code==code && it.hasSystem() && it.system==system
        }
    }

    /**
     * Supplies the rows for buildSummary's ResourceDetailInfo; an empty list is passed through
     * unchanged.
     */
    abstract suspend fun getResourceDetailEntries(context: Context, resource: T, referenceResolver: ReferenceResolver): List<ResourceDetailItem>

    /**
     * A null title is handed straight to ResourceDetailInfo, without the orEmpty fallback used in
     * buildSummaryInfo.
     */
    abstract suspend fun getResourceDetailTitle(context: Context, resource: T, referenceResolver: ReferenceResolver): String?

    abstract suspend fun getResourceSummaryValues(context: Context, resource: T, referenceResolver: ReferenceResolver): Pair<String, String?>

    /**
     * Any null returned here is turned into an empty string by buildSummaryInfo.
     */
    abstract suspend fun getResourceType(context: Context, resource: T, referenceResolver: ReferenceResolver): String?

    abstract suspend fun getStatus(context: Context, resource: T, referenceResolver: ReferenceResolver): String?

    fun getReferenceDisplay(reference: Reference): String? {
        // Only the reference's stored display text is used; the reference is not resolved to its
        // target, so this is null when no display is set.
        return reference.display
    }

    companion object {
        /**
         * Date-only formatter in the default locale, captured when the companion is initialised.
         * Every date formatter below uses it, so any time of day is dropped from the output.
         */
        private val dateFormat = SimpleDateFormat.getDateInstance()

        fun toDetailItems(context :Context, codableConcept: CodeableConcept): List<ResourceDetailItem> {
            // The free-text row is added only when text is both marked present and non-null.
            val sourceText = if(codableConcept.hasText() && codableConcept.text != null) {
                ResourceDetailItem(
                    context.getString(
                        R.string.fhir_source_text
                    ),
                    codableConcept.text
                )
            } else {
                null
            }

            // The text row, if any, comes first, followed by one row per coding that has both a
            // system and a code. Codings missing either are dropped. For example, text "Glucose"
            // plus one coding with a system, code "2345" and no display gives two rows; the second
            // is labelled from R.string.system_code_format with the localized system name and
            // "2345", and has the value "".
            return (listOfNotNull(sourceText) + (codableConcept.coding.map {
                if (it.hasSystem() && it.hasCode()) {
                    ResourceDetailItem(
                        context.getString(
                            R.string.system_code_format, getSystemName(context, it.system),
                            it.code
                        ),
                        it.display ?: ""
                    )
                } else {
                    null
                }
            } .filterNotNull()))
        }

        /**
         * Whatever localizeSystem returns is passed on, including null.
         */
        fun getSystemName(context: Context, system: String): String? {
            return ResourceSystemNames.INSTANCE.localizeSystem(context, system)
        }

        /**
         * Precedence: an empty concept gives null, then the text if set, then the first coding's
         * display or code.
         */
        fun getCodeableConceptText(codableConcept: CodeableConcept): String? {
            return when {
                codableConcept.isEmpty -> null
                codableConcept.text != null -> {
                    codableConcept.text
                }
                else -> {
                    // Each coding yields its display if present, otherwise its code. The first
                    // coding that has either wins, so [{code "x"}, {display "Y"}] gives "x".
                    codableConcept.coding.mapNotNull {
                        when {
                            it.hasDisplay() -> it.display
                            it.hasCode() -> it.code
                            else -> null
                        }
                    }.firstOrNull()
                }
            }
        }

        /**
         * Dispatches on the runtime type. Only the listed types are formatted; any other Type,
         * including a plain Quantity that is not an Age, returns null.
         */
        fun formatValue(value: Type): String? {
            return when(value) {
                is TimeType -> {
                    formatTime(
                        value
                    )
                }
                is DateType -> {
                    formatDate(
                        value
                    )
                }
                is DateTimeType -> {
                    formatDateTime(
                        value
                    )
                }
                is InstantType -> {
                    formatInstant(
                        value
                    )
                }
                is Period -> {
                    formatPeriod(
                        value
                    )
                }
                is Age -> {
                    formatQuantityWithUnit(
                        value
                    )
                }
                is Range -> {
                    formatRange(
                        value
                    )
                }
                is StringType -> {
                    value.value
                }
                else -> {
                    null
                }
            }
        }

        /**
         * At most two fraction digits, with CEILING rounding toward positive infinity: 1.231 gives
         * "1.24", -1.239 gives "-1.23" and 2.0 gives "2". Separators follow the default locale.
         */
        fun formatNumber(number: Double): String {
            return DecimalFormat("#.##").apply {
                roundingMode = RoundingMode.CEILING
            }.format(number)
        }

        /**
         * The value kinds are tested in a fixed order and the first present one is used. Only a
         * quantity fills the second element, with its unit or code; every other kind pairs its
         * text with null. Null comes back when no value is set, or when the chosen formatter
         * yields null.
         */
        fun getObservationValue(resource: Observation): Pair<String, String?>? {
            return when {
                resource.hasValueQuantity() -> {
                    formatQuantity(resource.valueQuantity)
                }
                resource.hasValueCodeableConcept() -> {
                    getCodeableConceptText(resource.valueCodeableConcept)?.let {
                        it to null
                    }
                }
                resource.hasValueStringType() -> {
                    // The string value is used as given, with no unit.
                    resource.valueStringType.valueNotNull?.let {
                        it to null
                    }
                }
                resource.hasValueRange() -> {
                    formatRange(resource.valueRange)?.let {
                        it to null
                    }
                }
                resource.hasValueRatio() -> {
                    formatRatio(resource.valueRatio)?.let {
                        it to null
                    }
                }
                resource.hasValueSampledData() -> {
                    // Sampled data and attachments (below) are shown only as fixed labels, not
                    // their contents.
                    formatSampledData(resource.valueSampledData).let {
                        it to null
                    }
                }
                resource.hasValueAttachment() -> {
                    attachmentText(resource.valueAttachment).let {
                        it to null
                    }
                }
                resource.hasValueTimeType() -> {
                    formatTime(resource.valueTimeType)?.let {
                        it to null
                    }
                }
                resource.hasValueDateTimeType() -> {
                    formatDateTime(resource.valueDateTimeType)?.let {
                        it to null
                    }
                }
                resource.hasValuePeriod() -> {
                    formatPeriod(resource.valuePeriod)?.let {
                        it to null
                    }
                }
                else -> {
                    null
                }
            }
        }

        /**
         * Returns the string representation of the [Period] [period]
         *
         * @return [String]
         */
        fun formatPeriod(period: Period): String? {
            // Start and end are each formatted with the shared date-only formatter.
            val start = period.start
            val end = period.end
            val text = when {
                // With both ends the result is "(start - end)". With one end it is labelled
                // "Start: " or "End: ", and these labels are not localized.
                start != null && end != null -> {
                    "(" + dateFormat.format(start) + " - " +
                            dateFormat.format(end) + ")"
                }
                start != null -> {
                    "Start: " +
                            dateFormat.format(start)
                }
                end != null -> {
                    "End: " +
                            dateFormat.format(end)
                }
                else -> {
                    null
                }
            }
            return text
        }

        /**
         * Returns the [String] representation of the [Quantity] [quantity]
         *
         * @return [String]
         */
        fun formatQuantityWithUnit(quantity: Quantity): String? {
            // Joins the number and the unit with a space, so 5 with unit "mg" gives "5 mg" and no
            // unit gives "5". It returns null when the quantity has no value.
            return formatQuantity(quantity)?.let {
                it.first + (it.second?.let { unit -> " $unit" } ?: "")
            }
        }

        fun formatQuantity(quantity: Quantity): Pair<String, String?>? {
            // Without a value there is nothing to show, even if a unit or comparator is present.
            return if(!quantity.hasValue()) {
                null
            } else {
                buildString {
                    if(quantity.hasComparator()) {
                        // The comparator's display text and a space go before the number.
                        append(quantity.comparator.display)
                        append(" ")
                    }

                    // The decimal is converted to a Double before formatNumber rounds it, so
                    // precision beyond a double's is lost.
                    append(formatNumber(quantity.value.toDouble()))
                }. let {
                    it to when {
                        // The unit text is preferred; the coded unit is the fallback.
                        quantity.hasUnit() -> quantity.unit
                        quantity.hasCode() -> quantity.code
                        else -> null
                    }
                }
            }
        }

        /**
         * Returns the [String] representation of the [Range] [range]
         *
         * @return [String]
         */
        fun formatRange(range: Range): String? {
            return when {
                // Both bounds are shown as "(low, high)" using formatQuantityWithUnit; a single
                // bound gets an English "Low: " or "High: " label.
                range.hasLow() && range.hasHigh() -> {
                    "(" + formatQuantityWithUnit(
                        range.low
                    ) +
                            ", " +
                            formatQuantityWithUnit(
                                range.high
                            ) +
                            ")"
                }
                range.hasLow() -> {
                    "Low: " + formatQuantityWithUnit(range.low)
                }
                range.hasHigh() -> {
                    "High: " + formatQuantityWithUnit(range.high)
                }
                else -> null
            }
        }

        /**
         * Returns the String representation of the [Ratio] [ratio]
         *
         * @return [String] the [Ratio] formatted as a [String]
         */
        fun formatRatio(ratio: Ratio): String? {
            return when {
                // Numerator and denominator are joined by a colon with no spaces, such as "1 mg:2
                // mL"; a lone side gets an English label.
                ratio.hasNumerator() && ratio.hasDenominator() -> {
                    formatQuantityWithUnit(
                        ratio.numerator
                    ) +
                            ':' +
                            formatQuantityWithUnit(
                                ratio.denominator
                            )
                }
                ratio.hasNumerator() -> {
                    "Numerator: " +
                            formatQuantityWithUnit(
                                ratio.numerator
                            )
                }
                ratio.hasDenominator() -> {
                    "Denominator: " +
                            formatQuantityWithUnit(
                                ratio.denominator
                            )
                }
                else -> null
            }
        }

        /**
         * Returns the [DateTimeType] formatted as a String, or null
         *
         * @return [String?]
         */
        fun formatDateTime(dateTimeType: DateTimeType): String? {
            // A dateTime with no value gives null; otherwise only its date part is shown.
            return dateTimeType.value?.let {
                dateFormat.format(it)
            }
        }

        /**
         * Returns the [InstantType] formatted as a String, or null
         *
         * @return [String?]
         */
        fun formatInstant(instantType: InstantType): String? {
            // An instant is shown with the same date-only format, so its time is dropped.
            return instantType.value?.let {
                dateFormat.format(it)
            }
        }

        /**
         * Returns the [DateType] formatted as a String, or null
         */
        fun formatDate(value: DateType): String? {
            // A date with no value gives null.
            return value.value?.let {
                dateFormat.format(it)
            }
        }

        /**
         * Returns the [TimeType] as a String
         */
        fun formatTime(value: TimeType): String? {
            // Returns the time string as stored, with no formatting.
            return value.value
        }

        /**
         * Always returns the same label, whatever the sampled data holds.
         */
        fun formatSampledData(sampledData: SampledData): String {
            return "Sampled Data"
        }

        /**
         * Always returns the same label, whatever the attachment holds.
         */
        fun attachmentText(attachment: Attachment): String {
            return "Attachment"
        }

        /**
         * Runs the accessor and turns a NullPointerException into null. Every other exception
         * still propagates, and a null returned by the accessor is passed through as null.
         */
        fun <R> invokeOrNull(accessor: ()-> R): R? {
            return try {
                accessor()
            } catch (ex: NullPointerException) { null }
        }


    }
}
