/*
 * Holds one app entry as immutable fields, which Moshi reads and writes through a dedicated
 * adapter.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Non-nullable properties must be present in the JSON, but preferredProviders and
 * enabledForSeamlessInterappOnboarding may be null.
 */
@JsonClass(generateAdapter = true)
data class AppInfoEntry(
    val uuid: String,

    val organization: String,

    val packageName: String,

    val name: String,

    val usageDescription: String,

    val createdDateTime: Date,

    val modifiedDateTime: Date,

    val state: ApplicationState,

    val redirectUris: List<String>,

    val permissionScopes: List<PermissionScope>,

    val preferredProviders: List<PreferredProviderAppInfoEntry>?,

    val enabledForSeamlessInterappOnboarding: Boolean?,

    val allowedRequestProviderRefresh: Boolean,
)
