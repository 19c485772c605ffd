/*
 * Converts DIDPublicKey values to and from a JSON object with the keys id, purpose, type and jwk.
 * fromJson reads keys in any order, matching each name against a prepared options table and
 * passing its value to a delegate adapter fetched once from the supplied Moshi. toJson writes the
 * four keys back in a fixed order through the same delegates. All four properties are required,
 * none may be JSON null, and unknown keys are skipped.
 */
package org.bralaren.commonhealth.verifiablecredentials.did.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DIDPublicKeyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DIDPublicKey>() {
    /**
     * selectName returns a name's position in this list, so the when branches in fromJson depend
     * on this order; reordering it without renumbering them would store values in the wrong
     * variables.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "purpose", "type", "jwk")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "id"
    )

    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            String::class.java
        ), emptySet(), "purpose"
    )

    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> = moshi.adapter(
        Types.newParameterizedType(
            MutableMap::class.java,
            String::class.java,
            Any::class.java
        ), emptySet(), "jwk"
    )

    override fun fromJson(reader: JsonReader): DIDPublicKey {
        var idString: String? = null
        var purposeListOfStrings: List<String>? = null
        var typeString: String? = null
        var jsonWebKeyMapStringAny: Map<String, Any>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails at once rather than counting as missing, and a
                // duplicate key overwrites the earlier value.
                0 -> idString = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                1 -> purposeListOfStrings = listOfStringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'purpose' was null at ${reader.path}")
                2 -> typeString = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
                3 -> jsonWebKeyMapStringAny = mapOfStringAnyAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'jwk' was null at ${reader.path}")
                -1 -> {
                    // selectName leaves an unmatched name unread, so the name and then its value
                    // must both be skipped, or the loop would stall on the same key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Presence is checked only after the closing brace, so a missing key is reported with the
        // path of the enclosing object.
        return DIDPublicKey(
            id = idString
                ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
            purpose = purposeListOfStrings
                ?: throw JsonDataException("Required property 'purpose' missing at ${reader.path}"),
            type = typeString
                ?: throw JsonDataException("Required property 'type' missing at ${reader.path}"),
            jwk = jsonWebKeyMapStringAny
                ?: throw JsonDataException("Required property 'jwk' missing at ${reader.path}")
        )
    }

    /**
     * A null value throws instead of writing JSON null, so callers that need nullable output must
     * wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: DIDPublicKey?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("purpose")
        listOfStringAdapter.toJson(writer, value.purpose)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("jwk")
        mapOfStringAnyAdapter.toJson(writer, value.jwk)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(DIDPublicKey)"
}
