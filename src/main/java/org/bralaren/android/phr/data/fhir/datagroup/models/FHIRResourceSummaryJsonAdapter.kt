/*
 * Moshi adapter that reads and writes a FHIRResourceSummary as a JSON object with two string
 * fields, both required and non-null. Reading matches each name against a prebuilt options table
 * and fills local variables. It builds the object only after the closing brace has been consumed.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FHIRResourceSummaryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FHIRResourceSummary>() {

    /**
     * The option order sets the indexes: 0 selects summaryTitle and 1 selects summarySubtitle. The
     * when branches in fromJson depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("summaryTitle",
            "summarySubtitle")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "summaryTitle")

    override fun toString(): String = "GeneratedJsonAdapter(FHIRResourceSummary)"

    override fun fromJson(reader: JsonReader): FHIRResourceSummary {
        var summaryTitle: String? = null
        var summarySubtitle: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null throws at once. A repeated name overwrites the earlier value, so the
                // last occurrence wins.
                0 -> summaryTitle = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'summaryTitle' was null at ${reader.path}")
                1 -> summarySubtitle = stringAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'summarySubtitle' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Missing fields are caught only here, after the whole object has been read. For example,
        // {"summaryTitle":"A"} reads cleanly and then throws for summarySubtitle.
        reader.endObject()
        return FHIRResourceSummary(
                summaryTitle = summaryTitle ?: throw JsonDataException(
                "Required property 'summaryTitle' missing at ${reader.path}"),
                summarySubtitle = summarySubtitle ?: throw JsonDataException(
                "Required property 'summarySubtitle' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: FHIRResourceSummary?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("summaryTitle")
        stringAdapter.toJson(writer, value.summaryTitle)
        writer.name("summarySubtitle")
        stringAdapter.toJson(writer, value.summarySubtitle)
        writer.endObject()
    }
}
