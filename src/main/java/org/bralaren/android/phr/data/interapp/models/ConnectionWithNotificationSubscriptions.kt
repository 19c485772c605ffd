/*
 * Pairs a stored connection with the notification subscriptions whose connection_id equals its
 * identifier, so Room loads them together.
 */
package org.bralaren.android.phr.data.interapp.models

import androidx.room.Embedded
import androidx.room.Relation

data class ConnectionWithNotificationSubscriptions(
  @Embedded val connection: Connection,
  @Relation(
    entity = InterappNotificationSubscription::class,
    parentColumn = "identifier",
    entityColumn = "connection_id"
  )
  val subscriptions: List<InterappNotificationSubscription>
)
