/*
 * Turns a JSON object with a nonce_jwt string into a FetchNonceResponse and back. fromJson skips
 * every unknown key and fails with JsonDataException when the value is null or missing. Otherwise
 * it builds the response from the last nonce_jwt seen. toJson writes that one key from
 * response.nonceJwt and refuses a null response with NullPointerException.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.collections.emptySet

class AppAttestationServiceClient_FetchNonceResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppAttestationServiceClient.FetchNonceResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("nonce_jwt")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "nonceJWT")

    override fun fromJson(reader: JsonReader): AppAttestationServiceClient.FetchNonceResponse {
        reader.beginObject()
        var nonceJWT: String? = null
        while (reader.hasNext()) {
            // For {"a":[1,2],"nonce_jwt":"n"}, the first key gets -1 and skipValue steps over the
            // whole array; then nonce_jwt returns 0.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    nonceJWT = stringAdapter.fromJson(reader)
                    if (nonceJWT == null) {
                        throw JsonDataException("Non-null value 'nonceJWT' was null at ${reader.path}")
                    }
                }
            }
        }
        reader.endObject()
        // This check runs after endObject, so the path points at the object rather than at the
        // key.
        if (nonceJWT == null) {
            throw JsonDataException("Required property 'nonceJWT' missing at ${reader.path}")
        }
        return AppAttestationServiceClient.FetchNonceResponse(nonceJWT)
    }

    override fun toJson(writer: JsonWriter, response: AppAttestationServiceClient.FetchNonceResponse?) {
        if (response == null) {
            throw NullPointerException("value was null! Wrap " +
                    "in .nullSafe() to write nullable values.")
        }

        // The output is always exactly one key, even though reading tolerates extra keys.
        writer.beginObject()
        writer.name("nonce_jwt")
        stringAdapter.toJson(writer, response.nonceJwt)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(AppAttestationServiceClient.FetchNonceResponse)"
    }
}
