/*
 * Reads and writes the DIDPublicKeyDocument wrapper with Moshi. fromJson looks only for the
 * publicKey array, hands it to the list adapter that Moshi supplies for entries, and skips every
 * other key; toJson writes that one key. The array is required and must not be null, but it may be
 * empty.
 */
package org.bralaren.commonhealth.verifiablecredentials.did.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DIDPublicKeyDocumentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DIDPublicKeyDocument>() {

    private val options: JsonReader.Options = JsonReader.Options.of("publicKey")

    /**
     * Each array element is decoded by the adapter Moshi resolves for DIDPublicKeyDocumentEntry,
     * so one invalid entry fails the whole document.
     */
    private val listOfDIDPublicKeyDocumentEntryAdapter: JsonAdapter<List<DIDPublicKeyDocumentEntry>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                DIDPublicKeyDocumentEntry::class.java
            ), emptySet(), "publicKey"
        )

    override fun fromJson(reader: JsonReader): DIDPublicKeyDocument {
        var publicKey: List<DIDPublicKeyDocumentEntry>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // {"publicKey":null} fails here, while {} gets through the loop and fails at the
                // check below.
                0 -> publicKey =
                    listOfDIDPublicKeyDocumentEntryAdapter.fromJson(
                        reader
                    ) ?: throw JsonDataException(
                        "Non-null value 'publicKey' was null at ${reader.path}"
                    )

                -1 -> {
                    // Skipping both the name and its value keeps the reader positioned on the next
                    // name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DIDPublicKeyDocument(
            publicKey = publicKey ?: throw JsonDataException(
                "Required property 'publicKey' missing at ${reader.path}"
            )
        )
    }

    override fun toJson(writer: JsonWriter, value: DIDPublicKeyDocument?) {
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("publicKey")
        listOfDIDPublicKeyDocumentEntryAdapter.toJson(writer, value.publicKey)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(DIDPublicKeyDocument)"
}
