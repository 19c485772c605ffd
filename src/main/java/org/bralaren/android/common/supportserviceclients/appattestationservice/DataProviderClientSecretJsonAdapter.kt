/*
 * Reads and writes DataProviderClientSecret as a JSON object with the keys identifier, client_id
 * and client_secret, all three required strings. One string adapter from the Moshi instance serves
 * every field. fromJson gathers values by key in any order and builds the object after the closing
 * brace. toJson writes the three keys in a fixed order.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class DataProviderClientSecretJsonAdapter(moshi: Moshi) : JsonAdapter<DataProviderClientSecret>() {
    /**
     * This order sets the selectName indices: identifier 0, client_id 1, client_secret 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("identifier", "client_id",
        "client_secret")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "identifier")

    override fun fromJson(reader: JsonReader): DataProviderClientSecret {
        reader.beginObject()
        var identifier: String? = null
        var client_id: String? = null
        var client_secret: String? = null
        while (reader.hasNext()) {
            // Unmatched names return -1 and are left unread, hence skipName before skipValue. A
            // repeated key keeps its last value.
            when (reader.selectName(options)) {
                // A JSON null fails immediately; for example, {"identifier": null} throws Non-null
                // value 'identifier' was null.
                0 -> identifier = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'identifier' was null at ${reader.path}")
                1 -> client_id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'client_id' was null at ${reader.path}")
                2 -> client_secret =
                    stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'client_secret' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any key never seen throws here, after the whole object has been consumed.
        return DataProviderClientSecret(
            identifier = identifier ?: throw JsonDataException("Required property 'identifier' missing at ${reader.path}"),
            client_id = client_id ?: throw JsonDataException("Required property 'client_id' missing at ${reader.path}"),
            client_secret = client_secret ?: throw JsonDataException("Required property 'client_secret' missing at ${reader.path}"))
    }

    /**
     * A null root value throws; callers must wrap the adapter with nullSafe() to allow it.
     */
    override fun toJson(writer: JsonWriter, value_: DataProviderClientSecret?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("identifier")
        stringAdapter.toJson(writer, value_.identifier)
        writer.name("client_id")
        stringAdapter.toJson(writer, value_.client_id)
        writer.name("client_secret")
        stringAdapter.toJson(writer, value_.client_secret)
        writer.endObject()
    }

    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("DataProviderClientSecret")
        .append(')') }
}
