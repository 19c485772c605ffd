package org.bralaren.android.phr.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi adapter of [SemanticVersion], in the form of Moshi's generated adapters: an object with the
 * major, minor and patch numbers. RemoteConfig's adapter stores the minimum versions through it.
 */
class SemanticVersionJsonAdapter(moshi: Moshi) : JsonAdapter<SemanticVersion>() {
    private val options: JsonReader.Options = JsonReader.Options.of("major", "minor", "patch")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "major")

    override fun toString(): String = "GeneratedJsonAdapter(SemanticVersion)"

    override fun fromJson(reader: JsonReader): SemanticVersion {
        val numbers = arrayOfNulls<Int>(3)
        reader.beginObject()
        while (reader.hasNext()) {
            when (val index = reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                else -> numbers[index] = intAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return SemanticVersion(
            numbers[0] ?: throw JsonDataException("Required value 'major' missing at ${reader.path}"),
            numbers[1] ?: throw JsonDataException("Required value 'minor' missing at ${reader.path}"),
            numbers[2] ?: throw JsonDataException("Required value 'patch' missing at ${reader.path}"),
        )
    }

    override fun toJson(writer: JsonWriter, value_: SemanticVersion?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("major")
        intAdapter.toJson(writer, value_.major)
        writer.name("minor")
        intAdapter.toJson(writer, value_.minor)
        writer.name("patch")
        intAdapter.toJson(writer, value_.patch)
        writer.endObject()
    }
}
