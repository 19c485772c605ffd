/*
 * Maps IdentityTokenRequest to and from a JSON object with two string keys, public_key_json and
 * attest_jwt. fromJson collects both through the shared stringAdapter, skips unknown keys, and
 * requires both once the object closes. toJson writes them back in that order from publicKeyJson
 * and appAttestationJwt. public_key_json is read as a plain JSON string, so a nested object under
 * that key fails in the string adapter instead of being turned into text.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.collections.emptySet

class AppAttestationServiceClient_IdentityTokenRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppAttestationServiceClient.IdentityTokenRequest>() {
    /**
     * Index 0 is public_key_json and 1 is attest_jwt, matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("public_key_json", "attest_jwt")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "publicKeyJson")

    override fun fromJson(reader: JsonReader): AppAttestationServiceClient.IdentityTokenRequest {
        reader.beginObject()
        var publicKeyJSON: String? = null
        var appAttestationJWT: String? = null
        while (reader.hasNext()) {
            // For {"attest_jwt":"j","public_key_json":"{\"k\":1}"} the branches run 1 then 0, and
            // the key value becomes the unescaped text {"k":1}.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    publicKeyJSON = stringAdapter.fromJson(reader)
                    if (publicKeyJSON == null) {
                        throw JsonDataException(
                            "Non-null value 'publicKeyJson' was null at ${reader.path}"
                        )
                    }
                }
                1 -> {
                    appAttestationJWT = stringAdapter.fromJson(reader)
                    if (appAttestationJWT == null) {
                        throw JsonDataException(
                            "Non-null value 'appAttestationJWT' was null at ${reader.path}"
                        )
                    }
                }
            }
        }
        reader.endObject()
        // Only the first missing property is reported, so an empty object names publicKeyJson.
        if (publicKeyJSON == null) {
            throw JsonDataException("Required property 'publicKeyJson' missing at ${reader.path}")
        }
        if (appAttestationJWT == null) {
            throw JsonDataException(
                "Required property 'appAttestationJWT' missing at ${reader.path}"
            )
        }
        // The arguments are positional: the public key string first, then the attestation string.
        return AppAttestationServiceClient.IdentityTokenRequest(publicKeyJSON,
                appAttestationJWT)
    }

    override fun toJson(writer: JsonWriter, request: AppAttestationServiceClient.IdentityTokenRequest?) {
        if (request == null) {
            throw NullPointerException("value was null! Wrap " +
                    "in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("public_key_json")
        stringAdapter.toJson(writer, request.publicKeyJson)

        writer.name("attest_jwt")
        stringAdapter.toJson(writer, request.appAttestationJwt)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(AppAttestationServiceClient.IdentityTokenRequest)"
    }
}
