/*
 * Converts IdentityTokenResponse to and from a JSON object that carries the token string under
 * identity_token_jwt. fromJson ignores other keys and throws JsonDataException unless a non-null
 * identity_token_jwt was present. toJson writes that single key from response.identityToken and
 * throws NullPointerException for a null response.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.collections.emptySet

class AppAttestationServiceClient_IdentityTokenResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppAttestationServiceClient.IdentityTokenResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("identity_token_jwt")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "identityToken")

    override fun fromJson(reader: JsonReader): AppAttestationServiceClient.IdentityTokenResponse {
        reader.beginObject()
        var identityToken: String? = null
        while (reader.hasNext()) {
            // Any name other than identity_token_jwt gets -1. skipName and skipValue then consume
            // both the name and its full value, so the loop stays lined up on the next key.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    identityToken = stringAdapter.fromJson(reader)
                    // A null value fails here at once, so a later duplicate key never gets the
                    // chance to replace it.
                    if (identityToken == null) {
                        throw JsonDataException("Non-null value 'identityToken' was null at ${reader.path}")
                    }
                }
            }
        }
        reader.endObject()
        // An object that lacks the key, such as {"token":"x"}, ends up here.
        if (identityToken == null) {
            throw JsonDataException("Required property 'identityToken' missing at ${reader.path}")
        }
        return AppAttestationServiceClient.IdentityTokenResponse(identityToken)
    }

    override fun toJson(writer: JsonWriter, response: AppAttestationServiceClient.IdentityTokenResponse?) {
        if (response == null) {
            throw NullPointerException("value was null! Wrap " +
                    "in .nullSafe() to write nullable values.")
        }

        // This is the same key that fromJson reads, so output from toJson reads back to an equal
        // token.
        writer.beginObject()
        writer.name("identity_token_jwt")
        stringAdapter.toJson(writer, response.identityToken)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(AppAttestationServiceClient.IdentityTokenResponse)"
    }
}
