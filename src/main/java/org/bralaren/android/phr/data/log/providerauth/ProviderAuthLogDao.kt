/*
 * Room DAO for provider_auth_log. It offers one-shot reads, an abort-on-conflict insert, and Flow
 * queries that re-emit when the table changes. Per-user lists come oldest first, while status
 * lookups come newest first.
 */
package org.bralaren.android.phr.data.log.providerauth

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.user.User

@Dao
abstract class ProviderAuthLogDao {

    /**
     * Not suspend, so it blocks the calling thread; callers must run it off the main thread.
     */
    @Query("SELECT * FROM provider_auth_log WHERE user_id is :userId ORDER BY create_date ASC")
    abstract fun findByUserId(userId: Identifier<User>): List<ProviderAuthLog>

    /**
     * ABORT means inserting a log whose identifier already exists throws instead of replacing the
     * stored row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insert(log: ProviderAuthLog)


    /**
     * Ordering by create_date DESC with LIMIT 1 returns the newest matching row, or null when none
     * match.
     */
    @Query("SELECT * FROM provider_auth_log WHERE provider_id = :providerId AND user_id = :userId AND status_string = :statusString ORDER BY create_date DESC LIMIT 1")
    abstract suspend fun findLatestByProviderUserStatus(
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>,
        statusString: String
    ): ProviderAuthLog?


    @Query("SELECT * FROM provider_auth_log WHERE status_string is :statusString ORDER BY create_date DESC")
    abstract fun observeByStatusString(statusString: String): Flow<List<ProviderAuthLog>>

    @Query("SELECT * FROM provider_auth_log WHERE user_id is :userId ORDER BY create_date ASC")
    abstract fun observeByUserId(userId: Identifier<User>): Flow<List<ProviderAuthLog>>


    /**
     * Despite its name, statusString filters the auth_status column, not status_string.
     */
    @Query("SELECT * FROM provider_auth_log WHERE user_id is :userId AND auth_status = :statusString ORDER BY create_date ASC")
    abstract fun observeByUserIdAndAuthStatus(
        userId: Identifier<User>,
        statusString: String
    ): Flow<List<ProviderAuthLog>>
}
