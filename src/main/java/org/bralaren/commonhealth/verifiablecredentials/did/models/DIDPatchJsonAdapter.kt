/*
 * Converts DIDPatch to and from JSON with Moshi. fromJson walks the object's keys, matches each
 * against a fixed name table, hands its value to a nested adapter, and builds the patch once the
 * object ends. toJson writes the same two keys in a fixed order. Unknown keys are skipped,
 * 'action' must be present and non-null, and 'public_keys' may be missing or null.
 */
package org.bralaren.commonhealth.verifiablecredentials.did.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DIDPatchJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DIDPatch>() {

    /**
     * selectName returns 0 for action, 1 for public_keys and -1 for any other key, so this order
     * must match the when branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("action", "public_keys")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "action")

    private val nullableListOfDIDPublicKeyAdapter: JsonAdapter<List<DIDPublicKey>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java, DIDPublicKey::class.java
            ), emptySet(), "public_keys"
        )

    override fun fromJson(reader: JsonReader): DIDPatch {
        var action: String? = null
        var publicKeys: List<DIDPublicKey>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> action =
                    stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'action' was null at ${reader.path}"
                    )

                1 -> publicKeys = nullableListOfDIDPublicKeyAdapter.fromJson(reader)

                -1 -> {
                    // Both the name and its value must be consumed so the reader stays positioned
                    // on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DIDPatch(action = action ?: throw JsonDataException(
            "Required property 'action' missing at ${reader.path}"
        ), public_keys = publicKeys)
    }

    override fun toJson(writer: JsonWriter, value: DIDPatch?) {
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("action")
        stringAdapter.toJson(writer, value.action)

        writer.name("public_keys")
        nullableListOfDIDPublicKeyAdapter.toJson(writer, value.public_keys)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(DIDPatch)"
}
