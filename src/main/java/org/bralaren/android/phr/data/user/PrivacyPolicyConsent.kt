/*
 * A Room table that logs privacy policy consent events, one row per user and consent time.
 */
package org.bralaren.android.phr.data.user

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import org.bralaren.android.phr.data.Identifier
import java.util.Date

/**
 * An immutable API for PrivacyPolicyConsent date to be represented on the device
 *
 * @property userId A unique user identifier
 * @property consentedAt The date that the user consented
 */
@Entity(
    tableName = "privacy_policy_consent_table",
    primaryKeys = ["user_id","consented_at"],
    foreignKeys = [ForeignKey(
        entity = User::class,
        parentColumns = ["identifier"],
        childColumns = ["user_id"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("user_id")]
)
/**
 * The composite key lets a user consent many times, but not twice at the same instant. Deleting
 * the parent User row also deletes that user's consents through the cascade.
 */
class PrivacyPolicyConsent(
    @ColumnInfo(name = "user_id")
    val userId: Identifier<User>,

    @ColumnInfo(name = "consented_at")
    val consentedAt: Date

)
