/*
 * Room row holding one SMART auth state as a byte blob, with columns for its provider, user,
 * patient and connectedDIDShortIdentifier. Its key is a string derived from the provider and user.
 */
package org.bralaren.android.phr.data.dataprovider

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

@Entity(tableName = "data_provider_auth_state_database_reference_table")
data class SMARTDataProviderAuthStateDatabaseReference(
    @PrimaryKey @ColumnInfo(name = "identifier") val identifier: String,
    @ColumnInfo(name = "provider_id") val providerId: Identifier<DataProvider>,
    @ColumnInfo(name = "user_id") val userId: Identifier<User>,
    @ColumnInfo(name = "enc_auth_state_blob") var encAuthStateBlob: ByteArray,
    @ColumnInfo(name = "patient_id") val patientId: String?,
    @ColumnInfo(name = "connected_did_short_identifier") var connectedDIDShortIdentifier: String?
) {
    companion object {
        /**
         * String interpolation joins the two ids' string forms with an underscore, so ids printing
         * as p1 and u7 give p1_u7, and each pair maps to one primary key.
         */
        fun buildIdentifier(providerId: Identifier<DataProvider>, userId: Identifier<User>): String {
            return "${providerId}_${userId}"
        }
    }
}
