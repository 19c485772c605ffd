/*
 * Converts DIDUpdate to and from a JSON object with the keys update_commitment and patches.
 * fromJson reads keys in any order and routes each value through a delegate adapter fetched once
 * from Moshi. It skips names it does not know and, after the object closes, throws
 * JsonDataException if either field is absent. toJson writes both fields in a fixed order.
 */
package org.bralaren.commonhealth.verifiablecredentials.did.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DIDUpdateJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DIDUpdate>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("update_commitment", "patches")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "update_commitment"
    )

    /**
     * The DIDPatch list adapter is looked up when this adapter is constructed, so a failure to
     * resolve it surfaces then, not during parsing.
     */
    private val listOfDIDPatchAdapter: JsonAdapter<List<DIDPatch>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            DIDPatch::class.java
        ), emptySet(), "patches"
    )

    override fun fromJson(reader: JsonReader): DIDUpdate {
        var nullableUpdateCommitment: String? = null
        var nullablePatchesListOfDIDPatch: List<DIDPatch>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> nullableUpdateCommitment = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException(
                        "Non-null value 'update_commitment' was null at ${reader.path}"
                    )
                // An empty array is accepted and yields an empty list; only JSON null or a missing
                // key fails.
                1 -> nullablePatchesListOfDIDPatch = listOfDIDPatchAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'patches' was null at ${reader.path}")
                -1 -> {
                    // Unknown keys are discarded together with their whole value, including nested
                    // objects or arrays.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DIDUpdate(
            update_commitment = nullableUpdateCommitment
                ?: throw JsonDataException(
                    "Required property 'update_commitment' missing at ${reader.path}"
                ),
            patches = nullablePatchesListOfDIDPatch
                ?: throw JsonDataException("Required property 'patches' missing at ${reader.path}")
        )
    }

    /**
     * A null value throws rather than writing JSON null; callers needing nullable output must use
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: DIDUpdate?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("update_commitment")
        stringAdapter.toJson(writer, value.update_commitment)
        writer.name("patches")
        listOfDIDPatchAdapter.toJson(writer, value.patches)
        writer.endObject()
    }

    override fun toString(): kotlin.String = "GeneratedJsonAdapter(DIDUpdate)"
}
