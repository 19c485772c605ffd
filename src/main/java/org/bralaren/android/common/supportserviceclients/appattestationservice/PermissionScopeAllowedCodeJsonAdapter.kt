/*
 * Reads and writes PermissionScopeAllowedCode as a JSON object with the keys system, code and
 * description. system and code share one non-null string adapter and must be present and non-null.
 * description uses a nullable adapter, so it may be null or missing. fromJson collects the keys in
 * any order and validates after the object closes; toJson writes all three names in that order.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class PermissionScopeAllowedCodeJsonAdapter(moshi: Moshi) : JsonAdapter<PermissionScopeAllowedCode>() {
    /**
     * Indices 0, 1 and 2 in fromJson follow this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("system", "code", "description")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "system")

    /**
     * Same String type as stringAdapter but typed nullable, so a JSON null reaches description
     * instead of throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "description")

    override fun fromJson(reader: JsonReader): PermissionScopeAllowedCode {
        reader.beginObject()
        var system: String? = null
        var code: String? = null
        var description: String? = null
        while (reader.hasNext()) {
            // Unmatched keys return -1 and stay unread until skipName. A repeated key keeps its
            // last value.
            when (reader.selectName(options)) {
                0 -> system = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'system' was null at ${reader.path}")
                1 -> code = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'code' was null at ${reader.path}")
                2 -> description = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"system":"s","code":"c"} yields a null description, while omitting code
        // throws Required property 'code' missing.
        return PermissionScopeAllowedCode(
            system = system ?: throw JsonDataException("Required property 'system' missing at ${reader.path}"),
            code = code ?: throw JsonDataException("Required property 'code' missing at ${reader.path}"),
            description = description)
    }

    /**
     * A null root value throws; wrap the adapter with nullSafe() to write null instead.
     */
    override fun toJson(writer: JsonWriter, value_: PermissionScopeAllowedCode?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("system")
        stringAdapter.toJson(writer, value_.system)
        writer.name("code")
        stringAdapter.toJson(writer, value_.code)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.endObject()
    }

    override fun toString(): String = buildString(58) {
        append("GeneratedJsonAdapter(").append("PermissionScopeAllowedCode")
        .append(')') }
}
