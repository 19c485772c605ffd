/*
 * Converts SIOPRequestRegistration to and from JSON with Moshi, for the registration object nested
 * inside a SIOP request. fromJson reads the object's keys in one pass into local nullables and
 * builds the model after endObject. It throws JsonDataException if the signing algorithm or client
 * URI is null or absent. toJson writes the four snake_case keys in a fixed order.
 */
package org.bralaren.commonhealth.verifiablecredentials.siop.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SIOPRequestRegistrationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SIOPRequestRegistration>() {
    /**
     * Indices 0 to 3 in this list are what fromJson's when branches match; the keys are the
     * snake_case JSON names, not the Kotlin property names.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id_token_signed_response_alg",
        "id_token_encrypted_response_alg",
        "id_token_encrypted_response_enc",
        "client_uri")
  
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "idTokenSignedResponseAlgorithm")
    /**
     * Both optional encryption fields share this adapter; its nullable type lets a JSON null be
     * stored without the ?: throw check used for the required ones.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "idTokenEncryptedResponseAlgorithm")
  
    override fun fromJson(reader: JsonReader): SIOPRequestRegistration {
        var idTokenSignedResponseAlgorithm: String? = null
        var idTokenEncryptedResponseAlgorithm: String? = null
        var idTokenEncryptedResponseEncryption: String? = null
        var clientUri: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Matching is exact, so an unlisted spelling such as "client_URI" gives -1 and is
            // skipped; clientUri then stays null and ends in a missing-property error.
            when (reader.selectName(options)) {
                0 -> idTokenSignedResponseAlgorithm = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'idTokenSignedResponseAlgorithm' was null at ${reader.path}")
                // An explicit null and an absent key both leave the encryption values null, and a
                // repeated key keeps its last value.
                1 -> idTokenEncryptedResponseAlgorithm = nullableStringAdapter.fromJson(reader)
                2 -> idTokenEncryptedResponseEncryption = nullableStringAdapter.fromJson(reader)
                3 -> clientUri = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'clientUri' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SIOPRequestRegistration(
                idTokenSignedResponseAlgorithm = idTokenSignedResponseAlgorithm ?: throw
                JsonDataException("Required property 'idTokenSignedResponseAlgorithm' missing at ${reader.path}"),
                idTokenEncryptedResponseAlgorithm = idTokenEncryptedResponseAlgorithm,
                idTokenEncryptedResponseEncryption = idTokenEncryptedResponseEncryption,
                clientUri = clientUri ?: throw JsonDataException("Required property 'clientUri' missing at ${reader.path}")
        )
    }
  
    override fun toJson(writer: JsonWriter, value: SIOPRequestRegistration?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id_token_signed_response_alg")
        stringAdapter.toJson(writer, value.idTokenSignedResponseAlgorithm)
        writer.name("id_token_encrypted_response_alg")
        // A null encryption field is still passed to the writer, which emits or drops the key
        // according to its serializeNulls setting.
        nullableStringAdapter.toJson(writer, value.idTokenEncryptedResponseAlgorithm)
        writer.name("id_token_encrypted_response_enc")
        nullableStringAdapter.toJson(writer, value.idTokenEncryptedResponseEncryption)
        writer.name("client_uri")
        stringAdapter.toJson(writer, value.clientUri)
        writer.endObject()
    }
  
    override fun toString(): String = "GeneratedJsonAdapter(SIOPRequestRegistration)"
}
