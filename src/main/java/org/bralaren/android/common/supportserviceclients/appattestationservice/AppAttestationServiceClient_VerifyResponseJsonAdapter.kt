/*
 * Reads and writes VerifyResponse as a JSON object with one boolean under is_valid. fromJson
 * collects the value in a nullable local so it can tell a missing key from one that was read, and
 * it ignores other keys. It builds the response only after the object closes, and toJson writes
 * is_valid alone.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AppAttestationServiceClient_VerifyResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppAttestationServiceClient.VerifyResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("is_valid")
    
    /**
     * It is requested as the primitive boolean type, which matches the non-null is_valid property
     * of VerifyResponse.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(),
            "is_valid")

    override fun fromJson(reader: JsonReader): AppAttestationServiceClient.VerifyResponse {
        var valid: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> valid = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'is_valid' was null at ${reader.path}")
            }
        }
        reader.endObject()
        // For example, {"is_valid":true,"x":1} yields is_valid true, while {} throws the
        // missing-property error.
        return AppAttestationServiceClient.VerifyResponse(
                is_valid = valid ?: throw JsonDataException("Required property 'is_valid' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, `value`: AppAttestationServiceClient.VerifyResponse?) {
        if (`value` == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("is_valid")
        booleanAdapter.toJson(writer, `value`.is_valid)
        writer.endObject()
    }

    override fun toString(): String =
            "GeneratedJsonAdapter(AppAttestationServiceClient.VerifyResponse)"
}
