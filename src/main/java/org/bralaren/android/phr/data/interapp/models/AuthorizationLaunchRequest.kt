/*
 * Room entity holding one authorization launch request per row in
 * authorization_launch_request_table. Each row carries the app id, redirect URI, requested scope,
 * client validation, usage description, a code challenge with its method, three serialized keyset
 * handles, an expiry date, an optional connection identifier and a State. State has two values,
 * pending and used, and is stored as its constant name through its Converter.
 */
package org.bralaren.android.phr.data.interapp.models

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter

import java.util.Date

import com.squareup.moshi.JsonClass

import org.bralaren.android.common.interapp.scope.ScopeRequest
import org.bralaren.android.phr.data.Identifier

@Entity(tableName = "authorization_launch_request_table")
data class AuthorizationLaunchRequest(
    @PrimaryKey
    @ColumnInfo(name = "identifier")
    val identifier: Identifier<AuthorizationLaunchRequest>,

    @ColumnInfo(name = "app_id")
    val appId: String,

    @ColumnInfo(name = "redirect_uri")
    val redirectUri: String,

    @ColumnInfo(name = "requested_scope")
    val requestedScope: ScopeRequest,

    @ColumnInfo(name = "client_application_validation")
    val clientApplicationValidation: ClientApplicationValidation,

    @ColumnInfo(name = "authorization_usage_description")
    val authorizationUsageDescription: String,

    @ColumnInfo(name = "code_challenge")
    val codeChallenge: String,

    @ColumnInfo(name = "code_challenge_method")
    val codeChallengeMethod: String,

    @ColumnInfo(name = "connection_public_signing_key")
    val connectionPublicSigningKeysetHandleBytes: ByteArray,

    @ColumnInfo(name = "connection_public_encryption_key")
    val connectionPublicEncryptionKeysetHandleBytes: ByteArray,

    @ColumnInfo(name = "read_data_group_public_key")
    val readDataGroupKeysetHandleBytes: ByteArray,

    @ColumnInfo(name = "expiration")
    val expiration: Date,

    @ColumnInfo(name = "connection_id")
    val connectionId: Identifier<Connection>?,

    @ColumnInfo(name = "state")
    val state: State
) {
    @JsonClass(generateAdapter = false)
    @Keep
    enum class State {
        pending,
        used;

        class Converter {
            @TypeConverter
            fun toState(state: String?): State? {
                // valueOf resolves only an exact lowercase constant name, so any other non-null
                // text in the state column throws IllegalArgumentException when the row is read.
                // Null passes through as null in both directions.
                return state?.let { valueOf(it) }
            }

            @TypeConverter
            fun fromState(state: State?): String? {
                return state?.name
            }
        }
    }
}
