/*
 * Reads and writes SMARTConfiguration objects as JSON objects by matching keys itself. fromJson
 * walks the object once, sends each key by its position in options to one of four delegate
 * adapters and keeps each value in a local nullable var. It then checks the three required
 * properties and builds the data class. toJson writes every key in one fixed order. The options
 * list, the when branch numbers and the key names in SMARTConfiguration must stay in step.
 */
package org.bralaren.android.phr.data.dataprovider

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class SMARTConfigurationJsonAdapter(moshi: Moshi) : JsonAdapter<SMARTConfiguration>() {
    /**
     * The index of a name in this list is what selectName returns, so reordering it routes values
     * to the wrong variables unless the when branches are renumbered to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("authorization_endpoint",
        "token_endpoint", "token_endpoint_auth_methods", "registration_endpoint",
        "scopes_supported", "response_types_supported", "management_endpoint",
        "introspection_endpoint", "revocation_endpoint", "capabilities")

    /**
     * Both required string properties share this adapter; the null checks after each read turn a
     * JSON null into an error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "authorizationEndpoint")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "tokenEndpointAuthMethods")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "registrationEndpoint")

    /**
     * Resolves the same List<String> type as nullableListOfStringAdapter; capabilities stays
     * non-null only through the checks in fromJson.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "capabilities")

    override fun fromJson(reader: JsonReader): SMARTConfiguration {
        // Every slot starts null, so null after the loop means the key never appeared; for the
        // optional properties that is also their final value.
        var authorizationEndpoint: String? = null
        var tokenEndpoint: String? = null
        var tokenEndpointAuthMethods: List<String>? = null
        var registrationEndpoint: String? = null
        var scopesSupported: List<String>? = null
        var responseTypesSupported: List<String>? = null
        var managementEndpoint: String? = null
        var introspectionEndpoint: String? = null
        var revocationEndpoint: String? = null
        var capabilities: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice is read twice and the later value overwrites the earlier.
            when (reader.selectName(options)) {
                0 -> {
                    authorizationEndpoint = stringAdapter.fromJson(reader)
                    // A key that is present but null fails at once with the current path, before
                    // the missing-property checks below are reached.
                    if (authorizationEndpoint == null) {
                        throw JsonDataException(
                            "Non-null value 'authorizationEndpoint' was null at ${reader.path}")
                    }
                }
                1 -> {
                    tokenEndpoint = stringAdapter.fromJson(reader)
                    if (tokenEndpoint == null) {
                        throw JsonDataException("Non-null value 'tokenEndpoint' was null at ${reader.path}")
                    }
                }
                2 -> tokenEndpointAuthMethods = nullableListOfStringAdapter.fromJson(reader)
                3 -> registrationEndpoint = nullableStringAdapter.fromJson(reader)
                4 -> scopesSupported = nullableListOfStringAdapter.fromJson(reader)
                5 -> responseTypesSupported = nullableListOfStringAdapter.fromJson(reader)
                6 -> managementEndpoint = nullableStringAdapter.fromJson(reader)
                7 -> introspectionEndpoint = nullableStringAdapter.fromJson(reader)
                8 -> revocationEndpoint = nullableStringAdapter.fromJson(reader)
                9 -> {
                    capabilities = listOfStringAdapter.fromJson(reader)
                    if (capabilities == null) {
                        throw JsonDataException("Non-null value 'capabilities' was null at ${reader.path}")
                    }
                }
                -1 -> {
                    // selectName returns -1 without consuming an unmatched name, so both the name
                    // and its value must be skipped to keep the reader on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"authorization_endpoint":"a","token_endpoint":"t","capabilities":[]} passes
        // all three checks and yields a configuration whose other seven properties are null; the
        // same object without capabilities throws at the third check.
        if (authorizationEndpoint == null) {
            throw JsonDataException("Required property 'authorizationEndpoint' missing at ${reader.path}")
        }
        if (tokenEndpoint == null) {
            throw JsonDataException("Required property 'tokenEndpoint' missing at ${reader.path}")
        }
        if (capabilities == null) {
            throw JsonDataException("Required property 'capabilities' missing at ${reader.path}")
        }
        return SMARTConfiguration(
            authorizationEndpoint = authorizationEndpoint,
            tokenEndpoint = tokenEndpoint,
            tokenEndpointAuthMethods = tokenEndpointAuthMethods,
            registrationEndpoint = registrationEndpoint,
            scopesSupported = scopesSupported,
            responseTypesSupported = responseTypesSupported,
            managementEndpoint = managementEndpoint,
            introspectionEndpoint = introspectionEndpoint,
            revocationEndpoint = revocationEndpoint,
            capabilities = capabilities
        )
    }

    override fun toJson(writer: JsonWriter, value: SMARTConfiguration?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys go out in the same order as options; nullable properties go through nullable
        // adapters, and whether a null then shows in the output depends on the writer's
        // serializeNulls setting.
        writer.beginObject()
        writer.name("authorization_endpoint")
        stringAdapter.toJson(writer, value.authorizationEndpoint)
        writer.name("token_endpoint")
        stringAdapter.toJson(writer, value.tokenEndpoint)
        writer.name("token_endpoint_auth_methods")
        nullableListOfStringAdapter.toJson(writer, value.tokenEndpointAuthMethods)
        writer.name("registration_endpoint")
        nullableStringAdapter.toJson(writer, value.registrationEndpoint)
        writer.name("scopes_supported")
        nullableListOfStringAdapter.toJson(writer, value.scopesSupported)
        writer.name("response_types_supported")
        nullableListOfStringAdapter.toJson(writer, value.responseTypesSupported)
        writer.name("management_endpoint")
        nullableStringAdapter.toJson(writer, value.managementEndpoint)
        writer.name("introspection_endpoint")
        nullableStringAdapter.toJson(writer, value.introspectionEndpoint)
        writer.name("revocation_endpoint")
        nullableStringAdapter.toJson(writer, value.revocationEndpoint)
        writer.name("capabilities")
        listOfStringAdapter.toJson(writer, value.capabilities)
        writer.endObject()
    }

    /**
     * The 44 is only the builder's starting capacity.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("SMARTConfiguration").append(')')
    }
}
