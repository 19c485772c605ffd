/*
 * Converts AppInfoEntry objects to and from JSON objects with snake_case keys. Each field type has
 * its own delegate adapter, fetched once from the Moshi instance at construction and reused, so
 * one stringAdapter serves all five string fields and one dateAdapter serves both timestamps.
 * fromJson reads the keys in any order into local nullable variables and checks the required ones
 * only after the object closes. toJson calls writer.name for all thirteen keys in a fixed order,
 * passing each value to its delegate.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.Date

public class AppInfoEntryJsonAdapter(moshi: Moshi) : JsonAdapter<AppInfoEntry>() {
    /**
     * Key table for selectName: a key's position is the index handled in fromJson, so "uuid" is 0
     * and "allowed_request_provider_refresh" is 12. Inserting or reordering a key means
     * renumbering every when branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("uuid", "organization",
        "package_name", "name", "usage_description", "created_date_time", "modified_date_time",
        "state", "redirect_uris", "permission_scopes", "preferred_providers",
        "enabled_for_seamless_interapp_onboarding", "allowed_request_provider_refresh")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "uuid")

    /**
     * Moshi's built-in adapters do not cover java.util.Date, so the Moshi passed in must have one
     * registered, or this lookup throws and the adapter cannot be constructed.
     */
    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
        "created_date_time")

    /**
     * Yields whatever the Moshi instance resolves for ApplicationState: the "EN"/"DS" codes if
     * ApplicationState.Adapter is registered, otherwise Moshi's default enum handling.
     */
    private val applicationStateAdapter: JsonAdapter<ApplicationState> =
        moshi.adapter(ApplicationState::class.java, emptySet(), "state")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "redirect_uris")

    private val listOfPermissionScopeAdapter: JsonAdapter<List<PermissionScope>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, PermissionScope::class.java),
            emptySet(), "permission_scopes")

    /**
     * Unlike the permission-scope list adapter, this one may return null, so preferred_providers
     * can be absent or JSON null without an error.
     */
    private val nullableListOfPreferredProviderAppInfoEntryAdapter:
            JsonAdapter<List<PreferredProviderAppInfoEntry>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, PreferredProviderAppInfoEntry::class.java),
            emptySet(), "preferred_providers")

    /**
     * Boxed Boolean, so a JSON null stays null for enabled_for_seamless_interapp_onboarding; the
     * required flag below uses the primitive type instead.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(),
            "enabled_for_seamless_interapp_onboarding")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(),
            "allowed_request_provider_refresh")

    /**
     * A key that appears twice overwrites the earlier value. A JSON null for a required key throws
     * at once with the reader path, while a required key that never appears throws only after
     * endObject.
     */
    override fun fromJson(reader: JsonReader): AppInfoEntry {
        reader.beginObject()
        var uuid: String? = null
        var organization: String? = null
        var package_name: String? = null
        var name: String? = null
        var usage_description: String? = null
        var created_date_time: Date? = null
        var modified_date_time: Date? = null
        var state: ApplicationState? = null
        var redirect_uris: List<String>? = null
        var permission_scopes: List<PermissionScope>? = null
        var preferred_providers: List<PreferredProviderAppInfoEntry>? = null
        var enabled_for_seamless_interapp_onboarding: Boolean? = null
        var allowed_request_provider_refresh: Boolean? = null
        // selectName consumes the name only when it matches one of the options. Otherwise it
        // returns -1 and leaves the name unread.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> uuid = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'uuid' was null at ${reader.path}")
                1 -> organization =
                    stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'organization' was null at ${reader.path}")
                2 -> package_name =
                    stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'package_name' was null at ${reader.path}")
                3 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'name' was null at ${reader.path}")
                4 -> usage_description =
                    stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'usage_description' was null at ${reader.path}")
                5 -> created_date_time =
                    dateAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'created_date_time' was null at ${reader.path}")
                6 -> modified_date_time =
                    dateAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'modified_date_time' was null at ${reader.path}")
                7 -> state = applicationStateAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'state' was null at ${reader.path}")
                8 -> redirect_uris =
                    listOfStringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'redirect_uris' was null at ${reader.path}")
                9 -> permission_scopes =
                    listOfPermissionScopeAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'permission_scopes' was null at ${reader.path}")
                // No null check: a null preferred_providers passes through, and a missing one
                // stays null from its initialization.
                10 -> preferred_providers =
                    nullableListOfPreferredProviderAppInfoEntryAdapter.fromJson(reader)
                11 -> enabled_for_seamless_interapp_onboarding =
                    nullableBooleanAdapter.fromJson(reader)
                12 -> allowed_request_provider_refresh =
                    booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'allowed_request_provider_refresh' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName alone leaves the value pending. skipValue discards it, including
                    // nested objects or arrays, so the next hasNext sees the following key.
                    reader.skipValue()
                }
            }
        }
        // The required checks below run only once the whole object has been read. For example, an
        // object lacking "state" is read fully and then throws Required property 'state' missing.
        reader.endObject()
        // Maps snake_case locals onto camelCase constructor parameters. Only preferredProviders
        // and enabledForSeamlessInterappOnboarding may be null here; every other absent value
        // throws.
        return AppInfoEntry(
            uuid = uuid ?: throw JsonDataException("Required property 'uuid' missing at ${reader.path}"),
            organization = organization ?: throw JsonDataException("Required property 'organization' missing at ${reader.path}"),
            packageName = package_name ?: throw JsonDataException("Required property 'package_name' missing at ${reader.path}"),
            name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
            usageDescription = usage_description ?: throw JsonDataException("Required property 'usage_description' missing at ${reader.path}"),
            createdDateTime = created_date_time ?: throw JsonDataException("Required property 'created_date_time' missing at ${reader.path}"),
            modifiedDateTime = modified_date_time ?: throw JsonDataException("Required property 'modified_date_time' missing at ${reader.path}"),
            state = state ?: throw JsonDataException("Required property 'state' missing at ${reader.path}"),
            redirectUris = redirect_uris ?: throw JsonDataException("Required property 'redirect_uris' missing at ${reader.path}"),
            permissionScopes = permission_scopes ?: throw JsonDataException("Required property 'permission_scopes' missing at ${reader.path}"),
            preferredProviders = preferred_providers,
            enabledForSeamlessInterappOnboarding = enabled_for_seamless_interapp_onboarding,
            allowedRequestProviderRefresh = allowed_request_provider_refresh ?: throw JsonDataException("Required property 'allowed_request_provider_refresh' missing at ${reader.path}"))
    }

    /**
     * Rejects a null root value; callers that need null output must wrap this adapter with
     * nullSafe(), as the message says. Nullable fields inside the object are still handled by
     * their own adapters.
     */
    override fun toJson(writer: JsonWriter, value_: AppInfoEntry?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uuid")
        stringAdapter.toJson(writer, value_.uuid)
        writer.name("organization")
        stringAdapter.toJson(writer, value_.organization)
        writer.name("package_name")
        stringAdapter.toJson(writer, value_.packageName)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("usage_description")
        stringAdapter.toJson(writer, value_.usageDescription)
        writer.name("created_date_time")
        dateAdapter.toJson(writer, value_.createdDateTime)
        writer.name("modified_date_time")
        dateAdapter.toJson(writer, value_.modifiedDateTime)
        writer.name("state")
        applicationStateAdapter.toJson(writer, value_.state)
        writer.name("redirect_uris")
        listOfStringAdapter.toJson(writer, value_.redirectUris)
        writer.name("permission_scopes")
        listOfPermissionScopeAdapter.toJson(writer, value_.permissionScopes)
        writer.name("preferred_providers")
        // A null preferredProviders is handed to the nullable adapter rather than skipped, so its
        // name has already been written.
        nullableListOfPreferredProviderAppInfoEntryAdapter.toJson(writer, value_.preferredProviders)
        writer.name("enabled_for_seamless_interapp_onboarding")
        nullableBooleanAdapter.toJson(writer, value_.enabledForSeamlessInterappOnboarding)
        writer.name("allowed_request_provider_refresh")
        booleanAdapter.toJson(writer, value_.allowedRequestProviderRefresh)
        writer.endObject()
    }

    /**
     * Label for logs and debugging. 45 is only the initial StringBuilder capacity; the resulting
     * text "GeneratedJsonAdapter(AppInfoEntry)" is 34 characters.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("AppInfoEntry").append(')') }
}
