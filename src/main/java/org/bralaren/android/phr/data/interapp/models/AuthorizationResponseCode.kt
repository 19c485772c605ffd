/*
 * Room entity for codes in authorization_response_code_table. Each row links an app id and a user
 * to a read data group, the launch request and the consent it came from, all by identifier, plus
 * an expiry date and a pending or used State. State is stored as its constant name through its
 * nested Converter.
 */
package org.bralaren.android.phr.data.interapp.models

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter

import java.util.Date

import com.squareup.moshi.JsonClass

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.user.User

@Entity(tableName = "authorization_response_code_table")
data class AuthorizationResponseCode(
    @PrimaryKey
    @ColumnInfo(name = "identifier")
    val identifier: Identifier<AuthorizationResponseCode>,

    @ColumnInfo(name = "app_id")
    val appId: String,

    @ColumnInfo(name = "user_id")
    val userIdentifier: Identifier<User>,

    @ColumnInfo(name = "read_data_group_id")
    val readDataGroupIdentifier: Identifier<ReadDataGroup>,

    @ColumnInfo(name = "auth_launch_request_identifier")
    val authorizationLaunchRequestIdentifier: Identifier<AuthorizationLaunchRequest>,

    @ColumnInfo(name = "auth_consent_identifier")
    val authorizationConsentIdentifier: Identifier<AuthorizationConsent>,

    @ColumnInfo(name = "expiration")
    val expiration: Date,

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
                // Null passes through in both directions, and reading text that is not exactly
                // "pending" or "used" throws IllegalArgumentException.
                return state?.let { valueOf(it) }
            }

            @TypeConverter
            fun fromState(state: State?): String? {
                return state?.name
            }
        }
    }
}
