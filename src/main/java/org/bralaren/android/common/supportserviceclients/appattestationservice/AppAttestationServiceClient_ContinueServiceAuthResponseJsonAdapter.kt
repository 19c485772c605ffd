/*
 * Converts ContinueServiceAuthResponse to and from a JSON object that holds one string under
 * service_auth_jwt. fromJson skips every other key and rejects a null or absent value with
 * JsonDataException. Otherwise it wraps the string as serviceAuthToken. toJson writes just that
 * key and throws NullPointerException when given no response.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.collections.emptySet

class AppAttestationServiceClient_ContinueServiceAuthResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppAttestationServiceClient.ContinueServiceAuthResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("service_auth_jwt")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "serviceAuthToken")

    override fun fromJson(reader: JsonReader): AppAttestationServiceClient.ContinueServiceAuthResponse {
        reader.beginObject()
        var serviceAuthToken: String? = null
        while (reader.hasNext()) {
            // Returns 0 only for the exact name service_auth_jwt. A differently cased key such as
            // Service_Auth_JWT gets -1 and is skipped, which leaves the token missing.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // If the key repeats, each occurrence overwrites the one before, so the final
                    // one wins.
                    serviceAuthToken = stringAdapter.fromJson(reader)
                    if (serviceAuthToken == null) {
                        throw JsonDataException("Non-null value 'serviceAuthToken' was null at ${reader.path}")
                    }
                }
            }
        }
        reader.endObject()
        if (serviceAuthToken == null) {
            // This failure comes after endObject, so the reported path is that of the object
            // itself.
            throw JsonDataException("Required property 'serviceAuthToken' missing at ${reader.path}")
        }
        return AppAttestationServiceClient.ContinueServiceAuthResponse(serviceAuthToken)
    }

    /**
     * Writing needs a non-null response; wrapping this adapter with nullSafe() deals with null
     * before this method is reached.
     */
    override fun toJson(writer: JsonWriter, response: AppAttestationServiceClient.ContinueServiceAuthResponse?) {
        if (response == null) {
            throw NullPointerException("value was null! Wrap " +
                    "in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("service_auth_jwt")
        stringAdapter.toJson(writer, response.serviceAuthToken)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(AppAttestationServiceClient.ContinueServiceAuthResponse)"
    }
}
