/*
 * Reads and writes DecryptReferrerInfoRequest as a JSON object with the single string key
 * encrypted_referrer_info. fromJson loops over the object's keys, stores the matching value and
 * skips the rest. It then builds the request or throws JsonDataException. toJson writes the key
 * from request.encryptedReferrerInfo. The error messages here quote the JSON key
 * encrypted_referrer_info rather than the local variable name.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.collections.emptySet

class AppAttestationServiceClient_DecryptReferrerInfoRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppAttestationServiceClient.DecryptReferrerInfoRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("encrypted_referrer_info")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "encrypted_referrer_info")

    /**
     * For {"encrypted_referrer_info":"x"}, selectName gives 0, the value "x" is read, and the
     * request is built from it.
     */
    override fun fromJson(reader: JsonReader): AppAttestationServiceClient.DecryptReferrerInfoRequest {
        reader.beginObject()
        var encryptedReferrerInfo: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    encryptedReferrerInfo = stringAdapter.fromJson(reader)
                    // A JSON null for the key stops parsing here with the current path, before the
                    // rest of the object is read.
                    if (encryptedReferrerInfo == null) {
                        throw JsonDataException(
                            "Non-null value 'encrypted_referrer_info' was null at ${reader.path}"
                        )
                    }
                }
            }
        }
        reader.endObject()
        // Null is only possible here when the key never appeared, for example in {}.
        if (encryptedReferrerInfo == null) {
            throw JsonDataException(
                "Required property 'encrypted_referrer_info' missing at ${reader.path}"
            )
        }
        return AppAttestationServiceClient.DecryptReferrerInfoRequest(encryptedReferrerInfo)
    }

    override fun toJson(
        writer: JsonWriter,
        request: AppAttestationServiceClient.DecryptReferrerInfoRequest?
    ) {
        // A null request is treated as an error here, not written as JSON null.
        if (request == null) {
            throw NullPointerException("value was null! Wrap " +
                    "in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("encrypted_referrer_info")
        stringAdapter.toJson(writer, request.encryptedReferrerInfo)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(AppAttestationServiceClient.DecryptReferrerInfoRequest)"
    }
}
