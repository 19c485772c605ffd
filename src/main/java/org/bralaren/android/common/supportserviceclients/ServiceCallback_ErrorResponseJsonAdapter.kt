/*
 * Reads and writes ServiceCallback.ErrorResponse as a JSON object with optional "error" and
 * "detail" string members. fromJson walks the object once, branching on the index selectName
 * returns for options and handing each value to the shared nullable string adapter. toJson writes
 * both members in the same order.
 */
package org.bralaren.android.common.supportserviceclients

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ServiceCallback_ErrorResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<ServiceCallback.ErrorResponse>() {
    /**
     * selectName returns 0 and 1 in this name order; reorder the names and the when branches together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("error", "detail")
    /**
     * One nullable String adapter serves both fields, so explicit JSON nulls are accepted for
     * either member.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "error")
    override fun fromJson(reader: JsonReader): ServiceCallback.ErrorResponse {
        var error: String? = null
        var detail: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key seen twice overwrites its earlier value, and missing keys stay null, so {}
            // yields ErrorResponse(null, null).
            when (reader.selectName(options)) {
                0 -> error = nullableStringAdapter.fromJson(reader)
                1 -> detail = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue skips the whole value, including nested objects and arrays, so
                    // unknown members of any shape are ignored.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ServiceCallback.ErrorResponse(error, detail)
    }

    override fun toString(): String =
        buildString(43) {
            append("GeneratedJsonAdapter(").append("ServiceCallback.ErrorResponse").append(')')
        }

    override fun toJson(writer: JsonWriter, value: ServiceCallback.ErrorResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Members are written in the same error, detail order that options uses for reading.
        writer.beginObject()
        writer.name("error")
        nullableStringAdapter.toJson(writer, value.error)
        writer.name("detail")
        nullableStringAdapter.toJson(writer, value.detail)
        writer.endObject()
    }
}
