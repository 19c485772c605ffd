/*
 * Room access for conversion logs: it inserts rows and finds a user's newest log with a given
 * status.
 */
package org.bralaren.android.phr.data.log.convertunreadabledata

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

@Dao
interface ConvertUnreadableDataLogDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(log: ConvertUnreadableDataLog)

    /**
     * The query filters by both user and status and sorts by conversion time, newest first, so
     * LIMIT 1 returns the latest match, or null if there is none.
     */
    @Query(
        "SELECT * " +
                "FROM convert_unreadable_data_log " +
                "WHERE user_id = :userId " +
                "AND status = :statusString " +
                "ORDER BY conversion_time DESC " +
                "LIMIT 1"
    )
    suspend fun findLatestByUserAndStatus(
        userId: Identifier<User>,
        statusString: String
    ): ConvertUnreadableDataLog?
}
