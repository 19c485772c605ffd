/*
 * Reads and writes DIDPublicKeyDocumentEntry JSON with Moshi. fromJson collects each known key
 * into a local variable, hands each value to one of the typed adapters below and skips unknown
 * keys, then checks the required fields after the object closes. toJson writes all five keys in
 * declaration order. id, type and publicKeyJwk are required, while usage and controller may be
 * absent or null.
 */
package org.bralaren.commonhealth.verifiablecredentials.did.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DIDPublicKeyDocumentEntryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DIDPublicKeyDocumentEntry>() {

    /**
     * Indices 0 to 4 follow this order and must match the when branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "usage", "controller", "type", "publicKeyJwk")

    /**
     * Shared by id and type, since both are non-null strings.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java, String::class.java
            ), emptySet(), "usage"
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "controller")

    /**
     * Values in the JWK map are read as plain JSON types, so a number such as 256 comes back as
     * the Double 256.0.
     */
    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> =
        moshi.adapter(
            Types.newParameterizedType(
                Map::class.java, String::class.java, Any::class.java
            ), emptySet(), "publicKeyJwk"
        )

    /**
     * A repeated key overwrites the earlier value, so {"id":"a","id":"b"} yields the id b.
     */
    override fun fromJson(reader: JsonReader): DIDPublicKeyDocumentEntry {
        var id: String? = null
        var usage: List<String>? = null
        var controller: String? = null
        var type: String? = null
        var publicKeyJwk: Map<String, Any>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for a required key fails here, while a key that never appears
                // fails only after the loop.
                0 -> id =
                    stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'id' was null at ${reader.path}"
                    )

                1 -> usage = nullableListOfStringAdapter.fromJson(reader)

                2 -> controller = nullableStringAdapter.fromJson(reader)

                3 -> type =
                    stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'type' was null at ${reader.path}"
                    )

                4 -> publicKeyJwk =
                    mapOfStringAnyAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'publicKeyJwk' was null at ${reader.path}"
                    )

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, an object with id and type but no publicKeyJwk throws Required property
        // 'publicKeyJwk' missing, with the path of that object.
        return DIDPublicKeyDocumentEntry(
            id = id ?: throw JsonDataException(
                "Required property 'id' missing at ${reader.path}"
            ),
            usage = usage,
            controller = controller,
            type = type ?: throw JsonDataException(
                "Required property 'type' missing at ${reader.path}"
            ),
            publicKeyJwk = publicKeyJwk ?: throw JsonDataException(
                "Required property 'publicKeyJwk' missing at ${reader.path}"
            )
        )
    }

    /**
     * A null value is rejected rather than written; wrapping the adapter with nullSafe handles
     * null before this is called.
     */
    override fun toJson(writer: JsonWriter, value: DIDPublicKeyDocumentEntry?) {
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)

        writer.name("usage")
        nullableListOfStringAdapter.toJson(writer, value.usage)

        writer.name("controller")
        nullableStringAdapter.toJson(writer, value.controller)

        writer.name("type")
        stringAdapter.toJson(writer, value.type)

        writer.name("publicKeyJwk")
        mapOfStringAnyAdapter.toJson(writer, value.publicKeyJwk)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(DIDPublicKeyDocumentEntry)"
}
