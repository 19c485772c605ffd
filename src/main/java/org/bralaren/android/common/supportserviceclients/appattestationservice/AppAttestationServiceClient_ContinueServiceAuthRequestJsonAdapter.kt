/*
 * Maps ContinueServiceAuthRequest to and from a JSON object with three string keys: service_id,
 * service_jwt and attest_jwt. fromJson accepts the keys in any order and sends each matched value
 * through the shared stringAdapter into its own local slot. Only after endObject does it check
 * that all three slots are filled, naming the first missing one in a JsonDataException. toJson
 * writes the three keys in the order above from serviceId, serviceJwt and appAttestationJwt, and
 * throws NullPointerException for a null request.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.collections.emptySet

class AppAttestationServiceClient_ContinueServiceAuthRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppAttestationServiceClient.ContinueServiceAuthRequest>() {
    /**
     * Positions 0, 1 and 2 here must line up with the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("service_id", "service_jwt", "attest_jwt")

    /**
     * All three properties share this one adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "serviceId")

    override fun fromJson(reader: JsonReader): AppAttestationServiceClient.ContinueServiceAuthRequest {
        reader.beginObject()
        var serviceId: String? = null
        var serviceJWT: String? = null
        var appAttestationJWT: String? = null
        while (reader.hasNext()) {
            // For {"attest_jwt":"c","service_id":"a","service_jwt":"b"} the branches run 2, 0, 1,
            // so key order in the input does not matter.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    serviceId = stringAdapter.fromJson(reader)
                    if (serviceId == null) {
                        throw JsonDataException("Non-null value 'serviceId' was null at ${reader.path}")
                    }
                }
                1 -> {
                    serviceJWT = stringAdapter.fromJson(reader)
                    if (serviceJWT == null) {
                        throw JsonDataException("Non-null value 'serviceJWT' was null at ${reader.path}")
                    }
                }
                2 -> {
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
        // The checks run in this order, so an object missing both service_jwt and attest_jwt
        // reports only serviceJWT.
        if (serviceId == null) {
            throw JsonDataException("Required property 'serviceId' missing at ${reader.path}")
        }
        if (serviceJWT == null) {
            throw JsonDataException("Required property 'serviceJWT' missing at ${reader.path}")
        }
        if (appAttestationJWT == null) {
            throw JsonDataException(
                "Required property 'appAttestationJWT' missing at ${reader.path}"
            )
        }
        // The arguments are positional: serviceId, then serviceJWT, then appAttestationJWT.
        return AppAttestationServiceClient.ContinueServiceAuthRequest(
            serviceId, serviceJWT,
                appAttestationJWT
        )
    }

    override fun toJson(writer: JsonWriter, request: AppAttestationServiceClient.ContinueServiceAuthRequest?) {
        if (request == null) {
            throw NullPointerException("value was null! Wrap " +
                    "in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("service_id")
        // The written key order is fixed whatever the input order was, so reading and then writing
        // can reorder keys and drops unknown ones.
        stringAdapter.toJson(writer, request.serviceId)

        writer.name("service_jwt")
        stringAdapter.toJson(writer, request.serviceJwt)

        writer.name("attest_jwt")
        stringAdapter.toJson(writer, request.appAttestationJwt)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(AppAttestationServiceClient.ContinueServiceAuthRequest)"
    }
}
