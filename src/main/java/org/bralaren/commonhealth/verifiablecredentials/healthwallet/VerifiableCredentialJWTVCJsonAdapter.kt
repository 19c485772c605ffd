/*
 * Converts VerifiableCredentialJWTVC to and from a JSON object with Moshi. fromJson walks the
 * object's keys once and keeps each recognised value in a local nullable variable. It builds the
 * data class only after endObject, so a required key that is missing or null raises
 * JsonDataException. toJson writes the three keys in a fixed order through the same two delegate
 * adapters, which are taken from the Moshi instance once, at construction.
 */
package org.bralaren.commonhealth.verifiablecredentials.healthwallet

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class VerifiableCredentialJWTVCJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VerifiableCredentialJWTVC>() {
    /**
     * The position of each key here is the index that fromJson's when branches test, so reordering
     * one without the other swaps fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("@context",
        "type",
        "credentialSubject")
  
    /**
     * One adapter serves both list properties, context and type; the last argument only names the
     * field in Moshi's error messages.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(), "context")
    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
        emptySet(), "credentialSubject")
  
    override fun fromJson(reader: JsonReader): VerifiableCredentialJWTVC {
        var context: List<String>? = null
        var type: List<String>? = null
        var credentialSubject: Map<String, Any>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // For a key not listed in options, selectName yields -1 without consuming the name,
            // which is why skipName must come before skipValue.
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value, so the last occurrence wins; an
                // explicit JSON null fails at once instead of reaching the missing-key check.
                0 -> context = listOfStringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'context' was null at ${reader.path}")
                1 -> type = listOfStringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
                2 -> credentialSubject = mapOfStringAnyAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'credentialSubject' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: an object holding only "@context" and "type" leaves credentialSubject null
        // here, so construction throws the 'credentialSubject' missing error.
        return VerifiableCredentialJWTVC(
            context = context ?: throw JsonDataException("Required property 'context' missing at ${reader.path}"),
            type = type ?: throw JsonDataException("Required property 'type' missing at ${reader.path}"),
            credentialSubject = credentialSubject ?: throw JsonDataException("Required property 'credentialSubject' missing at ${reader.path}"))
    }
  
    override fun toJson(writer: JsonWriter, value: VerifiableCredentialJWTVC?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("@context")
        listOfStringAdapter.toJson(writer, value.context)
        writer.name("type")
        listOfStringAdapter.toJson(writer, value.type)
        writer.name("credentialSubject")
        mapOfStringAnyAdapter.toJson(writer, value.credentialSubject)
        writer.endObject()
    }
  
    override fun toString(): String = "GeneratedJsonAdapter(VerifiableCredentialJWTVC)"
}
