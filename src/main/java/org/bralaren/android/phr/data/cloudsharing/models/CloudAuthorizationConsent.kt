/*
 * Room entity that records a user's consent to a cloud sharing partner. It holds the partner's
 * deeplink JWT, whether consent was given and when the record was created.
 */
package org.bralaren.android.phr.data.cloudsharing.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

/**
 * Deleting a user cascades to delete that user's consents. CloudConnection rows refer to a consent
 * by this identifier.
 */
@Entity(
    foreignKeys = [ForeignKey(
        entity = User::class,
        parentColumns = arrayOf("identifier"),
        childColumns = arrayOf("user_id"),
        onDelete = ForeignKey.CASCADE
    )],
    tableName = "cloud_authorization_consent_table",
    indices = [Index(value=["identifier"])]
)
data class CloudAuthorizationConsent(
    @PrimaryKey
    val identifier: Identifier<CloudAuthorizationConsent>,
    val partnerId: Identifier<CloudSharingPartner>,
    @ColumnInfo(name = "user_id")
    val userIdentifier: Identifier<User>,
    val partnerDeeplinkJWT: String,
    val consented: Boolean,
    val createDate: Date,
)
