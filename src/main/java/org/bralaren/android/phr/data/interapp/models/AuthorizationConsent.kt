/*
 * Room entity that records one consent decision per row in authorization_consent_table, keyed by
 * its own identifier. Each row ties an app id and a user to the record identifiers they approved,
 * along with the user's response, the requested scope, the sharing mode, an optional client
 * validation, who started it and when. The nested Initiator enum is written to its column as text
 * through its Converter, which maps each constant to its name and back.
 */
package org.bralaren.android.phr.data.interapp.models

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter

import java.util.Date

import com.squareup.moshi.JsonClass

import org.bralaren.android.common.interapp.UserAuthorizationResponse
import org.bralaren.android.common.interapp.scope.ScopeRequest
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User

@Entity(tableName = "authorization_consent_table")
data class AuthorizationConsent(
    @PrimaryKey
    @ColumnInfo(name = "identifier")
    val identifier: Identifier<AuthorizationConsent>,

    @ColumnInfo(name = "app_id")
    val appId: String,

    @ColumnInfo(name = "user_id")
    val userIdentifier: Identifier<User>,

    @ColumnInfo(name = "approved_record_ids")
    val approvedRecordIds: Set<Identifier<EncryptedFHIRRRecord>>,

    @ColumnInfo(name = "user_response")
    val userResponse: UserAuthorizationResponse,

    @ColumnInfo(name = "scope_request")
    val scopeRequest: ScopeRequest,

    @ColumnInfo(name = "data_sharing_mode")
    val dataSharingMode: DataSharingMode,

    @ColumnInfo(name = "client_application_validation")
    val clientApplicationValidation: ClientApplicationValidation?,

    @ColumnInfo(name = "initiator")
    val initiator: Initiator,

    @ColumnInfo(name = "create_date")
    val createDate: Date
) {

    @JsonClass(generateAdapter = false)
    @Keep
    enum class Initiator {
        user,
        application;

        class Converter {
            @TypeConverter
            fun toInitiator(initiator: String?): Initiator? {
                // valueOf matches only the exact, case-sensitive constant name: "user" gives user,
                // while "User" or any unknown text throws IllegalArgumentException. A null column
                // stays null.
                return initiator?.let { Initiator.valueOf(it) }
            }
            @TypeConverter
            fun fromInitiator(initiator: Initiator?): String? {
                return initiator?.name
            }
        }
    }
}
