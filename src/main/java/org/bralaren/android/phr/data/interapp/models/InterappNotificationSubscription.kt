/*
 * Room table row recording that one connection subscribes to one notification type, keyed by its
 * own identifier. Each row is tied to a Connection row, so deleting that connection from the
 * database deletes its subscriptions through the cascade.
 */
package org.bralaren.android.phr.data.interapp.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import java.util.Date
import org.bralaren.android.common.interapp.notification.InterappNotificationType
import org.bralaren.android.phr.data.Identifier

/**
 * The unique index on the (connection_id, notification_type) pair lets a connection hold each
 * notification type at most once. The plain connection_id index serves lookups of all rows for one
 * connection.
 */
@Entity(
    tableName = "interapp_notification_subscription_table",
    primaryKeys = ["identifier"],
    indices = [
        Index(value = ["connection_id"], unique = false),
        Index(value = ["connection_id", "notification_type"], unique = true)
    ],
    foreignKeys = [
        ForeignKey(
            entity = Connection::class,
            childColumns = ["connection_id"],
            parentColumns = ["identifier"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
data class InterappNotificationSubscription(
    @ColumnInfo(name = "identifier") val identifier: Identifier<InterappNotificationSubscription>,
    @ColumnInfo(name = "connection_id") val connectionId: Identifier<Connection>,
    @ColumnInfo(name = "notification_type") val notificationType: InterappNotificationType,
    @ColumnInfo(name = "create_date") val createDate: Date
)
