/*
 * Reads and writes RefreshRequest as a JSON object with the single key refresh_token. fromJson
 * ignores every other key and needs a non-null string under refresh_token. It throws a
 * JsonDataException both when that value is null and when the key is absent, and toJson writes
 * only that key.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AppAttestationServiceClient_RefreshRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppAttestationServiceClient.RefreshRequest>() {
    /**
     * Index 0 of this list is the refresh_token branch in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("refresh_token")
    
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "refresh_token")

    override fun fromJson(reader: JsonReader): AppAttestationServiceClient.RefreshRequest {
        var refreshToken: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names are skipped along with their values, so extra fields do not
                    // break the read.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> refreshToken = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'refresh_token' was null at ${reader.path}")
            }
        }
        reader.endObject()
        return AppAttestationServiceClient.RefreshRequest(
                refresh_token = refreshToken ?: throw JsonDataException(
                    "Required property 'refresh_token' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, `value`: AppAttestationServiceClient.RefreshRequest?) {
        // A null request is refused, so callers that may pass null need the nullSafe wrapper of
        // this adapter.
        if (`value` == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("refresh_token")
        stringAdapter.toJson(writer, `value`.refresh_token)
        writer.endObject()
    }

    override fun toString(): String =
            "GeneratedJsonAdapter(AppAttestationServiceClient.RefreshRequest)"
}
