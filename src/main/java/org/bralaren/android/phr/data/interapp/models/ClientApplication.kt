/*
 * Describes a registered client application as a Room row in client_application_table, keyed by
 * its Identifier, with its package, organization, redirect URIs, state, permission scopes and
 * onboarding and refresh flags. Room can store the lists, dates, state and identifiers only
 * through type converters, so one must be registered for each of these column types.
 */
package org.bralaren.android.phr.data.interapp.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import java.util.Date

import org.bralaren.android.common.supportserviceclients.appattestationservice.ApplicationState
import org.bralaren.android.common.supportserviceclients.appattestationservice.PermissionScope
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider

/**
 * preferredProviderIds is the only nullable field, so a row can hold null as well as an empty
 * list.
 */
@Entity(tableName = "client_application_table")
data class ClientApplication(
    @PrimaryKey
    @ColumnInfo(name = "identifier")
    val identifier: Identifier<ClientApplication>,
    @ColumnInfo(name = "name")
    val name: String,
    @ColumnInfo(name = "package_name")
    val packageName: String,
    @ColumnInfo(name = "organization_name")
    val organizationName: String,
    @ColumnInfo(name = "usage_description")
    val usageDescription: String,
    @ColumnInfo(name = "redirect_uris")
    val redirectUris: List<String>,
    @ColumnInfo(name = "created_date")
    val createdDate: Date,
    @ColumnInfo(name = "modified_date")
    val modifiedDate: Date,
    @ColumnInfo(name = "state")
    val state: ApplicationState,
    @ColumnInfo(name = "permission_scopes")
    val permissionScopes: List<PermissionScope>,
    @ColumnInfo(name = "preferred_provider_ids")
    val preferredProviderIds: List<Identifier<DataProvider>>?,
    @ColumnInfo(name = "is_enabled_for_seamless_onboarding")
    val isEnabledForSeamlessOnboarding: Boolean,
    @ColumnInfo(name = "allowed_request_provider_refresh")
    val allowedRequestProviderRefresh: Boolean
)
