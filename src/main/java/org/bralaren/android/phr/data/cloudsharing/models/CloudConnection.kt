/*
 * Room entity for a user's connection to a cloud sharing partner. It links the user, the data
 * group shared with the partner and the consent that allowed the sharing, and it stores the
 * partner's public encryption key and a connection state. getStatusDescription turns that state
 * into a localized message for display.
 */
package org.bralaren.android.phr.data.cloudsharing.models

import android.content.Context
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.text.DateFormat
import java.util.Date
import org.bralaren.android.phr.R
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.user.User

/**
 * The unique index on partner and user allows at most one connection per user and partner.
 * Deleting the user or the read data group deletes the connection, while RESTRICT blocks deleting
 * any consent that a connection still refers to.
 */
@Entity(
    foreignKeys = [ForeignKey(
        entity = ReadDataGroup::class,
        parentColumns = arrayOf("identifier"),
        childColumns = arrayOf("read_data_group_id"),
        onDelete = ForeignKey.CASCADE
    ), ForeignKey(
        entity = User::class,
        parentColumns = arrayOf("identifier"),
        childColumns = arrayOf("user_id"),
        onDelete = ForeignKey.CASCADE
    ),ForeignKey(
        entity = CloudAuthorizationConsent::class,
        parentColumns = arrayOf("identifier"),
        childColumns = arrayOf("cloud_authorization_consent"),
        onDelete = ForeignKey.RESTRICT
    )],
    tableName = "cloud_connection_table",
    indices = [Index(value = ["partner_id", "user_id"], unique = true)]
)
data class CloudConnection(
    @PrimaryKey
    val identifier: Identifier<CloudConnection>,
    @ColumnInfo(name = "partner_id")
    val partnerId: Identifier<CloudSharingPartner>,
    @ColumnInfo(name = "user_id")
    val userIdentifier: Identifier<User>,
    @ColumnInfo(name = "read_data_group_id")
    val readDataGroupIdentifier: Identifier<ReadDataGroup>,
    @ColumnInfo(name = "cloud_authorization_consent")
    val cloudAuthorizationConsent: Identifier<CloudAuthorizationConsent>,
    val partnerPublicEncryptionKey: ByteArray,
    val createDate: Date,
    val state: CloudConnectionState
) {
    companion object

    // NEEDS_REGISTRATION and ACTIVE share the authorized message, which shows createDate in the
    // device locale's default date format. The when is exhaustive over the enum, so any new state
    // must be handled here.
    fun getStatusDescription(context: Context): String {
        return when (this.state) {
            CloudConnectionState.NEEDS_REGISTRATION,
            CloudConnectionState.ACTIVE -> {
                context.getString(R.string.cloud_connection_was_authorized_at_date, DateFormat.getDateInstance().format(this.createDate))
            }
            CloudConnectionState.EXPIRED -> {
                context.getString(R.string.cloud_connection_was_expired)
            }
        }
    }
}
