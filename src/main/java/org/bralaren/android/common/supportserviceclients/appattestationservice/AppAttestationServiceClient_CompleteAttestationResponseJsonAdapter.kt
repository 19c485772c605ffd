/*
 * Reads and writes CompleteAttestationResponse as a JSON object whose single key attest_jwt
 * carries the attestationToken string. fromJson scans every key, keeps the attest_jwt value and
 * skips everything else. It fails with JsonDataException if that value was null or never appeared.
 * toJson writes the one key and throws NullPointerException for a null response.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.collections.emptySet

class AppAttestationServiceClient_CompleteAttestationResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppAttestationServiceClient.CompleteAttestationResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("attest_jwt")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "attestationToken")

    override fun fromJson(reader: JsonReader): AppAttestationServiceClient.CompleteAttestationResponse {
        reader.beginObject()
        var attestationToken: String? = null
        while (reader.hasNext()) {
            // selectName returns 0 for attest_jwt and -1 for any other name. For
            // {"foo":{"n":1},"attest_jwt":"t"}, foo is skipped whole, nested value included, and
            // the token becomes "t".
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    attestationToken = stringAdapter.fromJson(reader)
                    // A JSON null here fails at once with the field's path, instead of falling
                    // through to the missing-property check.
                    if (attestationToken == null) {
                        throw JsonDataException("Non-null value 'attestationToken' was null at ${reader.path}")
                    }
                }
            }
        }
        reader.endObject()
        // This also covers an empty object {}, where the loop never ran.
        if (attestationToken == null) {
            throw JsonDataException("Required property 'attestationToken' missing at ${reader.path}")
        }
        return AppAttestationServiceClient.CompleteAttestationResponse(attestationToken)
    }

    override fun toJson(writer: JsonWriter, response: AppAttestationServiceClient.CompleteAttestationResponse?) {
        if (response == null) {
            throw NullPointerException("value was null! Wrap " +
                    "in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("attest_jwt")
        stringAdapter.toJson(writer, response.attestationToken)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(AppAttestationServiceClient.CompleteAttestationResponse)"
    }
}
