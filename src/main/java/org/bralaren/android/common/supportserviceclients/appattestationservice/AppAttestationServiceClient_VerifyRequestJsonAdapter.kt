/*
 * Reads and writes VerifyRequest as a JSON object holding one string under jwt. fromJson skips any
 * other key, keeps the last jwt value if the key repeats, and rejects a null or missing jwt with a
 * JsonDataException. toJson refuses a null request and writes just the jwt key.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AppAttestationServiceClient_VerifyRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppAttestationServiceClient.VerifyRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("jwt")
    
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "jwt")

    override fun fromJson(reader: JsonReader): AppAttestationServiceClient.VerifyRequest {
        var jwt: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null fails here at once, while a missing key fails only after
                // the whole object has been read.
                0 -> jwt = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'jwt' was null at ${reader.path}")
            }
        }
        reader.endObject()
        return AppAttestationServiceClient.VerifyRequest(
                jwt = jwt ?: throw JsonDataException("Required property 'jwt' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, `value`: AppAttestationServiceClient.VerifyRequest?) {
        // Writing null is left to nullSafe, so passing a bare null throws.
        if (`value` == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("jwt")
        stringAdapter.toJson(writer, `value`.jwt)
        writer.endObject()
    }

    override fun toString(): String =
            "GeneratedJsonAdapter(AppAttestationServiceClient.VerifyRequest)"
}
