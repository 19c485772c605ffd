/*
 * Converts ProviderCertPin to and from a JSON object with two required string keys,
 * hostname_pattern and pin. One string delegate from Moshi serves both keys. fromJson accepts the
 * keys in any order and discards unknown keys with their values. After endObject it throws if
 * either key never appeared. toJson emits both keys in a fixed order.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ProviderCertPinJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProviderCertPin>() {

    /**
     * The key order fixes selectName's results: hostname_pattern is 0 and pin is 1, matching the
     * when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("hostname_pattern", "pin")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "hostname_pattern")

    override fun toString(): String = "GeneratedJsonAdapter(ProviderCertPin)"

    override fun fromJson(reader: JsonReader): ProviderCertPin {
        var hostnamePattern: String? = null
        var pin: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // For {"pin":"x"} the loop sets only pin, so construction fails with a missing
            // hostname_pattern; a repeated key keeps its last value.
            when (reader.selectName(options)) {
                0 -> hostnamePattern = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'hostname_pattern' was null at ${reader.path}")
                1 -> pin = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'pin' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ProviderCertPin(
                hostname_pattern = hostnamePattern
                        ?: throw JsonDataException("Required property 'hostname_pattern' missing at ${reader.path}"),
                pin = pin ?: throw JsonDataException("Required property 'pin' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: ProviderCertPin?) {
        // Null cannot be written directly; wrap the adapter with nullSafe() for that.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("hostname_pattern")
        stringAdapter.toJson(writer, value.hostname_pattern)
        writer.name("pin")
        stringAdapter.toJson(writer, value.pin)
        writer.endObject()
    }
}
