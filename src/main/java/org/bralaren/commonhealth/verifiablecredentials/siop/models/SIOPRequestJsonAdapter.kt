/*
 * Reads and writes SIOPRequest as a JSON object through Moshi, passing strings, the nested
 * registration and the claims map to adapters fetched once at construction. fromJson collects
 * values into local nullables in one pass over the keys. It constructs the model after endObject,
 * when every required field can be checked. Required and optional fields differ only in whether a
 * null read or a missing key throws JsonDataException. toJson emits all ten keys in a fixed order.
 */
package org.bralaren.commonhealth.verifiablecredentials.siop.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SIOPRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SIOPRequest>() {
    /**
     * Each key's position in this list is the number its when branch in fromJson matches, so the
     * list and the branches must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("iss",
        "response_type",
        "client_id",
        "scope",
        "response_mode",
        "response_context",
        "nonce",
        "state",
        "registration",
        "claims")
  
    /**
     * One adapter serves all seven required strings; the name argument only labels Moshi's error
     * messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "iss")
    /**
     * This adapter is typed nullable so its null result can be stored directly, while the required
     * fields check their result with ?: throw.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "state")
    private val registrationAdapter: JsonAdapter<SIOPRequestRegistration> =
        moshi.adapter(SIOPRequestRegistration::class.java, emptySet(), "registration")
    /**
     * Claim values go through Moshi's Object adapter, so they decode to plain maps, lists,
     * strings, booleans and Doubles for any JSON number.
     */
    private val nullableMapOfStringAnyAdapter:
            JsonAdapter<Map<String, Any>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(), "claims")
  
    override fun fromJson(reader: JsonReader): SIOPRequest {
        var iss: String? = null
        var responseType: String? = null
        var clientId: String? = null
        var scope: String? = null
        var responseMode: String? = null
        var responseContext: String? = null
        var nonce: String? = null
        var state: String? = null
        var registration: SIOPRequestRegistration? = null
        var claims: Map<String, Any>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If a key appears twice, the later value replaces the earlier one; an explicit
                // null throws here, before the missing-key check after the loop.
                0 -> iss = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'iss' was null at ${reader.path}")
                1 -> responseType = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'responseType' was null at ${reader.path}")
                2 -> clientId = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'clientId' was null at ${reader.path}")
                3 -> scope = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'scope' was null at ${reader.path}")
                4 -> responseMode = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'responseMode' was null at ${reader.path}")
                5 -> responseContext = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'responseContext' was null at ${reader.path}")
                6 -> nonce = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'nonce' was null at ${reader.path}")
                // Unlike the other fields, state and claims treat an explicit JSON null and an
                // absent key alike, and both leave the variable null.
                7 -> state = nullableStringAdapter.fromJson(reader)
                8 -> registration = registrationAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'registration' was null at ${reader.path}")
                9 -> claims = nullableMapOfStringAnyAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: an object lacking "nonce" but holding every other required key arrives here
        // with nonce null, so this throws 'Required property 'nonce' missing'.
        return SIOPRequest(
                iss = iss ?: throw JsonDataException("Required property 'iss' missing at ${reader.path}"),
                responseType = responseType ?: throw JsonDataException("Required property 'responseType' missing at ${reader.path}"),
                clientId = clientId ?: throw JsonDataException("Required property 'clientId' missing at ${reader.path}"),
                scope = scope ?: throw JsonDataException("Required property 'scope' missing at ${reader.path}"),
                responseMode = responseMode ?: throw JsonDataException("Required property 'responseMode' missing at ${reader.path}"),
                responseContext = responseContext ?: throw JsonDataException("Required property 'responseContext' missing at ${reader.path}"),
                nonce = nonce ?: throw JsonDataException("Required property 'nonce' missing at ${reader.path}"),
                state = state,
                registration = registration ?: throw JsonDataException("Required property 'registration' missing at ${reader.path}"),
                claims = claims
        )
    }
  
    override fun toJson(writer: JsonWriter, value: SIOPRequest?) {
        // Only a non-null SIOPRequest can be written; the message points to Moshi's nullSafe
        // wrapper for nullable values.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("iss")
        stringAdapter.toJson(writer, value.iss)
        writer.name("response_type")
        stringAdapter.toJson(writer, value.responseType)
        writer.name("client_id")
        stringAdapter.toJson(writer, value.clientId)
        writer.name("scope")
        stringAdapter.toJson(writer, value.scope)
        writer.name("response_mode")
        stringAdapter.toJson(writer, value.responseMode)
        writer.name("response_context")
        stringAdapter.toJson(writer, value.responseContext)
        writer.name("nonce")
        stringAdapter.toJson(writer, value.nonce)
        // The optional fields are always passed to the writer, and when they are null, the
        // writer's serializeNulls setting decides whether the key appears.
        writer.name("state")
        nullableStringAdapter.toJson(writer, value.state)
        writer.name("registration")
        registrationAdapter.toJson(writer, value.registration)
        writer.name("claims")
        nullableMapOfStringAnyAdapter.toJson(writer, value.claims)
        writer.endObject()
    }
  
    override fun toString(): String = "GeneratedJsonAdapter(SIOPRequest)"
}
