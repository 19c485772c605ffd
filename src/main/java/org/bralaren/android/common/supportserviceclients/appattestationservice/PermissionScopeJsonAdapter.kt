/*
 * Converts PermissionScope objects to and from JSON objects using Moshi's streaming reader and
 * writer. fromJson reads keys in any order and matches each one against a fixed options table. It
 * hands each value to a delegate adapter that is fetched once from the Moshi instance at
 * construction. toJson writes all five keys in a fixed order through the same delegates.
 * namespace, name and access are required and must not be null, while allowed_fhir_codes and
 * display_name may be absent or null.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.bralaren.android.common.interapp.scope.Scope

class PermissionScopeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PermissionScope>() {

    /**
     * Each key's position in this list is the number selectName returns, so reordering the list
     * means renumbering the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("namespace",
            "name",
            "access",
            "allowed_fhir_codes",
            "display_name")

    /**
     * namespace and name share this adapter; fromJson treats its result as required and throws on
     * null, unlike nullableStringAdapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "namespace")

    private val accessAdapter: JsonAdapter<Scope.Access> = moshi.adapter(Scope.Access::class.java,
            emptySet(), "access")

    private val nullableListOfPermissionScopeAllowedCodeAdapter: JsonAdapter<List<PermissionScopeAllowedCode>?>
            =
            moshi.adapter(Types.newParameterizedType(List::class.java,
                    PermissionScopeAllowedCode::class.java), emptySet(), "allowed_fhir_codes")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "display_name")

    override fun toString(): String = "GeneratedJsonAdapter(PermissionScope)"

    override fun fromJson(reader: JsonReader): PermissionScope {
        var namespace: String? = null
        var name: String? = null
        var access: Scope.Access? = null
        var allowedFhirCodes: List<PermissionScopeAllowedCode>? = null
        var displayName: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any key not in options, and that key and its value are
            // skipped. So {"namespace":"a","name":"b","access":…,"extra":1} still parses, with the
            // two optional fields left null. A repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> namespace = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'namespace' was null at ${reader.path}")
                1 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'name' was null at ${reader.path}")
                2 -> access = accessAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'access' was null at ${reader.path}")
                3 -> {
                    allowedFhirCodes = nullableListOfPermissionScopeAllowedCodeAdapter.fromJson(reader)
                }
                4 -> {
                    displayName = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Missing required keys are checked only after endObject, so an object that lacks access
        // fails here rather than inside the loop.
        reader.endObject()
        return PermissionScope(
                namespace = namespace ?: throw JsonDataException(
                        "Required property 'namespace' missing at ${reader.path}"),
                name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
                access = access ?: throw JsonDataException("Required property 'access' missing at ${reader.path}"),
                allowed_fhir_codes = allowedFhirCodes,
                display_name = displayName
        )
    }

    override fun toJson(writer: JsonWriter, value: PermissionScope?) {
        // Null is rejected rather than written; callers that need null output wrap this adapter
        // with nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("namespace")
        stringAdapter.toJson(writer, value.namespace)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("access")
        accessAdapter.toJson(writer, value.access)
        writer.name("allowed_fhir_codes")
        // For a null optional field the delegate writes a JSON null; whether the key is kept
        // depends on the writer's serializeNulls setting.
        nullableListOfPermissionScopeAllowedCodeAdapter.toJson(writer, value.allowed_fhir_codes)
        writer.name("display_name")
        nullableStringAdapter.toJson(writer, value.display_name)
        writer.endObject()
    }
}
