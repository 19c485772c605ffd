/*
 * Converts CompleteAttestationRequest values to and from a JSON object with the string keys
 * nonce_jwt and app_attestation_jwt. fromJson walks the object key by key and matches each name
 * against options. Both matched values go through the one shared stringAdapter, and the request is
 * built only once both have been seen. toJson writes the same two keys back in a fixed order. Both
 * directions reject null: a missing or null property raises JsonDataException, and a null request
 * raises NullPointerException.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.collections.emptySet

class AppAttestationServiceClient_CompleteAttestationRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppAttestationServiceClient.CompleteAttestationRequest>() {
    /**
     * selectName returns positions in this list, so 0 is nonce_jwt and 1 is app_attestation_jwt;
     * reordering these strings means reordering the when branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("nonce_jwt", "app_attestation_jwt")

    /**
     * Both properties share this one adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "nonceJWT")

    override fun fromJson(reader: JsonReader): AppAttestationServiceClient.CompleteAttestationRequest {
        reader.beginObject()
        var nonceJWT: String? = null
        var appAttestationJWT: String? = null
        while (reader.hasNext()) {
            // For {"nonce_jwt":"a","x":1,"app_attestation_jwt":"b"} the calls return 0, -1, 1 in
            // turn. Unknown keys are skipped, name and value, and a repeated key keeps its last
            // value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A null from the string adapter, as for a JSON null, fails here with the path
                    // of that value.
                    nonceJWT = stringAdapter.fromJson(reader)
                    if (nonceJWT == null) {
                        throw JsonDataException("Non-null value 'nonceJWT' was null at ${reader.path}")
                    }
                }
                1 -> {
                    appAttestationJWT = stringAdapter.fromJson(reader)
                    if (appAttestationJWT == null) {
                        throw JsonDataException("Non-null value 'appAttestationJWT' was null at ${reader.path}")
                    }
                }
            }
        }
        reader.endObject()
        // These checks run after endObject, so reader.path names the enclosing object, not the
        // absent key.
        if (nonceJWT == null) {
            throw JsonDataException("Required property 'nonceJWT' missing at ${reader.path}")
        }
        if (appAttestationJWT == null) {
            throw JsonDataException(
                "Required property 'appAttestationJWT' missing at ${reader.path}"
            )
        }
        return AppAttestationServiceClient.CompleteAttestationRequest(nonceJWT, appAttestationJWT)
    }

    override fun toJson(writer: JsonWriter, request: AppAttestationServiceClient.CompleteAttestationRequest?) {
        if (request == null) {
            throw NullPointerException("value was null! Wrap " +
                    "in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("nonce_jwt")
        stringAdapter.toJson(writer, request.nonceJwt)

        writer.name("app_attestation_jwt")
        stringAdapter.toJson(writer, request.appAttestationJwt)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(AppAttestationServiceClient.CompleteAttestationRequest)"
    }
}
