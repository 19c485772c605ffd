/*
 * Maps VerifiableCredentialFile to and from a JSON object whose single key, verifiableCredential,
 * holds an array of strings. fromJson scans the object, decodes that array through a Moshi list
 * adapter, ignores every other key, and fails if the array is null or absent. toJson writes the
 * object back with just that key.
 */
package org.bralaren.commonhealth.verifiablecredentials.healthwallet

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class VerifiableCredentialFileJsonAdapter(moshi: Moshi) : JsonAdapter<VerifiableCredentialFile>() {
    private val options = JsonReader.Options.of("verifiableCredential")

    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            String::class.java
        ), emptySet(), "verifiableCredential"
    )

    /**
     * The return type is nullable, but every path either returns an object or throws.
     */
    override fun fromJson(reader: JsonReader): VerifiableCredentialFile? {
        var verifiableCredentialJwt: List<String>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An empty array is accepted and gives an empty list; a repeated key replaces the
                // earlier list.
                0 -> verifiableCredentialJwt =
                    listOfStringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'verifiableCredential' was null at ${reader.path}"
                        )
                -1 -> {
                    // Any other key is dropped together with its entire value, so extra fields in
                    // the file do not cause errors.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return VerifiableCredentialFile(
            verifiableCredential = verifiableCredentialJwt
                ?: throw JsonDataException(
                    "Required property 'verifiableCredential' missing at ${reader.path}"
                )
        )
    }

    /**
     * A null value throws instead of writing JSON null, so nullable use needs nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: VerifiableCredentialFile?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("verifiableCredential")
        listOfStringAdapter.toJson(writer, value.verifiableCredential)
        writer.endObject()
    }

    override fun toString(): kotlin.String = "GeneratedJsonAdapter(VerifiableCredentialFile)"
}
