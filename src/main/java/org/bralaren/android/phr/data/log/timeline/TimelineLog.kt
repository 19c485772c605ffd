/*
 * Defines the Room entity for one timeline log row. A row is keyed by the pair of log identifier
 * and user, and is tied to the user table. Equality and hashing compare all three fields by value.
 */
package org.bralaren.android.phr.data.log.timeline

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import java.util.Date

/**
 * The composite key lets the same log identifier appear once per user. The cascade deletes a
 * user's rows when that user row is deleted. The unique index starts with user_id, which suits
 * lookups by user.
 */
@Entity(
    tableName = "timeline_log_table",
    primaryKeys = ["log_identifier", "user_id"],
    foreignKeys = [
        ForeignKey(
            entity = User::class,
            parentColumns = ["identifier"],
            childColumns = ["user_id"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index(value = ["user_id", "log_identifier"], unique = true)]
)
class TimelineLog(
    @ColumnInfo(name = "log_identifier")
    val timelineLogIdentifier: String,
    @ColumnInfo(name = "user_id")
    val userIdentifier: Identifier<User>,
    val createDate: Date
) {
    override fun toString(): String {
        return "TimelineLog(timelineLogIdentifier=$timelineLogIdentifier, userIdentifier=$userIdentifier, createDate=$createDate)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimelineLog) return false

        // createDate is compared too, so two rows with the same key but different dates are not
        // equal.
        if (timelineLogIdentifier != other.timelineLogIdentifier) return false
        if (userIdentifier != other.userIdentifier) return false
        if (createDate != other.createDate) return false

        return true
    }

    /**
     * Combines the same three fields that equals uses, with a multiplier of 31, so equal objects
     * get equal hashes.
     */
    override fun hashCode(): Int {
        var result = timelineLogIdentifier.hashCode()
        result = 31 * result + userIdentifier.hashCode()
        result = 31 * result + createDate.hashCode()
        return result
    }

}
