/*
 * A Room entity recording one single-authorization launch request: the requesting app, the
 * credential types asked for, the client validation, an encryption public key, an expiry date, a
 * pending, approved or denied state, and the shared item IDs. Room needs type converters for the
 * non-primitive columns.
 */
package org.bralaren.android.phr.data.interapp.models

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import org.bralaren.android.phr.data.Identifier
import java.util.Date

@Entity(
    tableName = "single_authorization_launch_request_table"
)
/**
 * Data class equality compares encryptionPublicKeyBytes by array reference, so two copies holding
 * equal key bytes are not equal.
 */
data class SingleAuthorizationLaunchRequest(
    @ColumnInfo(name = "identifier")
    @PrimaryKey
    val identifier: Identifier<SingleAuthorizationLaunchRequest>,

    @ColumnInfo(name = "app_id")
    val appId: String,

    @ColumnInfo(name = "vc_types")
    val vcTypes: Set<String>,

    @ColumnInfo(name = "client_application_validation")
    val clientApplicationValidation: ClientApplicationValidation,

    @ColumnInfo(name = "encryption_public_key_bytes")
    val encryptionPublicKeyBytes: ByteArray,

    @ColumnInfo(name = "expiration_date")
    val expiration: Date,

    @ColumnInfo(name = "state")
    val state: State,

    @ColumnInfo(name = "shared_vc_ids")
    val sharedVCIds: List<String>?,

    @ColumnInfo(name = "shared_shl_ids")
    val sharedSHLIds: List<String>?
) {
    @Keep
    enum class State {
        PENDING,
        APPROVED,
        DENIED;

        // Needed for Room to map enums to/from a String in database tables fields.
        class Converter {
            @TypeConverter
            fun parseState(value: String?): State? {
                // enumValueOf throws IllegalArgumentException unless the string exactly matches a
                // constant name, for example "pending"; null stays null.
                return value?.let { enumValueOf<State>(it) }
            }

            @TypeConverter
            fun stateName(state: State?) : String? {
                // Stores the constant name, so APPROVED becomes "APPROVED", which is the inverse
                // of parseState.
                return state?.name
            }
        }
    }
}
