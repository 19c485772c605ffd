/*
 * Reads and writes PreferredProviderAppInfoEntry as a JSON object with a single required
 * identifier string. fromJson scans the keys, keeps only identifier and skips any other key along
 * with its value. It builds the entry after endObject. toJson writes just that one key.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PreferredProviderAppInfoEntryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PreferredProviderAppInfoEntry>() {

    private val options: JsonReader.Options = JsonReader.Options.of("identifier")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "identifier")

    override fun toString(): String = "GeneratedJsonAdapter(PreferredProviderAppInfoEntry)"

    override fun fromJson(reader: JsonReader): PreferredProviderAppInfoEntry {
        var identifier: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Index 0 is identifier from options, and -1 means an unknown key. A JSON null for
            // identifier throws at once, while a missing identifier throws only after the object
            // closes, as with {} or {"other":1}.
            when (reader.selectName(options)) {
                0 -> identifier = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'identifier' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PreferredProviderAppInfoEntry(
                identifier = identifier ?: throw JsonDataException(
                        "Required property 'identifier' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: PreferredProviderAppInfoEntry?) {
        // Refuses null values; the adapter must be wrapped with nullSafe() to emit null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("identifier")
        stringAdapter.toJson(writer, value.identifier)
        writer.endObject()
    }
}
