/*
 * Room DAO that inserts and deletes interapp notification subscriptions in batches.
 */
package org.bralaren.android.phr.data.interapp.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import org.bralaren.android.phr.data.interapp.models.InterappNotificationSubscription

@Dao
interface InterappNotificationSubscriptionDao {
    /**
     * ABORT makes the insert throw if any subscription conflicts with a stored row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertSubscriptions(subscriptions: List<InterappNotificationSubscription>)

    @Delete
    suspend fun deleteSubscriptions(subscriptions: List<InterappNotificationSubscription>)
}
