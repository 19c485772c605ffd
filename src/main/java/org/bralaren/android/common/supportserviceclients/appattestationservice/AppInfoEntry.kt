package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Only the two nullable fields may be absent. The Date fields need a Date adapter registered with
 * Moshi.
 */
@JsonClass(generateAdapter = true)
data class AppInfoEntry(
    val uuid: String,

    val organization: String,

    val package_name: String,

    val name: String,

    val usage_description: String,

    val created_date_time: Date,

    val modified_date_time: Date,

    val state: ApplicationState,

    val redirect_uris: List<String>,

    val permission_scopes: List<PermissionScope>,

    val preferred_providers: List<PreferredProviderAppInfoEntry>?,

    val enabled_for_seamless_interapp_onboarding: Boolean?,

    val allowed_request_provider_refresh: Boolean,
)
