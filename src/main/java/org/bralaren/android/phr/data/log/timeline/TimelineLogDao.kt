/*
 * Room DAO for timeline logs. It inserts rows and returns one user's logs as an observable list,
 * newest first.
 */
package org.bralaren.android.phr.data.log.timeline

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

@Dao
interface TimelineLogDao {

    /**
     * ABORT makes a repeated (log identifier, user) pair fail with an exception rather than
     * replace the row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(log: TimelineLog)

    @Query("SELECT * FROM timeline_log_table WHERE user_id = :userIdentifier ORDER BY createDate DESC")
    fun getLogsForUser(userIdentifier: Identifier<User>): Flow<List<TimelineLog>>

}
