/*
 * Converts ProviderPaginatedResponseBundle to and from a JSON object with the keys count, next,
 * previous and results, using Moshi. fromJson matches each key against options, hands its value to
 * the adapter for that field's type and keeps it in a local. It builds the bundle only after the
 * object closes, so count and results must both have appeared. toJson needs a non-null bundle and
 * writes all four keys in a fixed order through the same adapters.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AppAttestationServiceClient_ProviderPaginatedResponseBundleJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppAttestationServiceClient.ProviderPaginatedResponseBundle>() {
    /**
     * selectName returns a name's position in this list, so the when branches 0 to 3 in fromJson
     * depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("count", "next", "previous", "results")
    
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "count")
    
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "next")
    
    /**
     * The element type is part of the requested type, so the list adapter reads each element with
     * the ProviderDirectoryEntry adapter.
     */
    private val listOfProviderDirectoryEntryAdapter: JsonAdapter<List<ProviderDirectoryEntry>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ProviderDirectoryEntry::class.java), emptySet(),
            "results")

    override fun fromJson(reader: JsonReader): AppAttestationServiceClient.ProviderPaginatedResponseBundle {
        // Null in these locals means the key has not been read yet, and a key that appears twice
        // keeps its last value.
        var count: Int? = null
        var next: String? = null
        var previous: String? = null
        var results: List<ProviderDirectoryEntry>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names are skipped along with their values, so extra fields in a
                    // response do not fail the read.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    count = intAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'count' was null at ${reader.path}")
                }
                // next and previous may be null or absent, and both cases end up as null.
                1 -> next = nullableStringAdapter.fromJson(reader)
                2 -> previous = nullableStringAdapter.fromJson(reader)
                3 -> results = listOfProviderDirectoryEntryAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'results' was null at ${reader.path}")
            }
        }
        reader.endObject()
        // A missing count or results fails here, after the whole object has been read, with a
        // message that differs from the explicit-null case.
        return AppAttestationServiceClient.ProviderPaginatedResponseBundle(
                count = count ?: throw JsonDataException("Required property 'count' missing at ${reader.path}"),
                next = next,
                previous = previous,
                results = results ?: throw JsonDataException("Required property 'results' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter,
            `value`: AppAttestationServiceClient.ProviderPaginatedResponseBundle?) {
        if (`value` == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("count")
        intAdapter.toJson(writer, `value`.count)
        writer.name("next")
        nullableStringAdapter.toJson(writer, `value`.next)
        writer.name("previous")
        nullableStringAdapter.toJson(writer, `value`.previous)
        writer.name("results")
        listOfProviderDirectoryEntryAdapter.toJson(writer, `value`.results)
        writer.endObject()
    }

    override fun toString(): String =
            "GeneratedJsonAdapter(AppAttestationServiceClient.ProviderPaginatedResponseBundle)"
}
