/*
 * Room DAO for request logs: a single lookup, an insert, and observable queries that return each
 * request with its responses, newest first by creation date. These cover a user overall, one app,
 * one app capped by count, or one app within a time window.
 */
package org.bralaren.android.phr.data.log.dataquery

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import java.util.Date
import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

@Dao
interface DataQueryRequestLogDao {

    /**
     * Matches the primary key, so at most one row comes back, or null when none does.
     */
    @Query("SELECT * FROM data_query_request_log_table WHERE identifier = :identifier LIMIT 1")
    suspend fun getRequestLog(identifier: Identifier<DataQueryRequestLog>): DataQueryRequestLog?

    @Transaction
    @Query("SELECT * FROM data_query_request_log_table WHERE user_id IS :userIdentifier AND app_id IS :appId AND create_date >= :after AND create_date < :before ORDER BY create_date DESC")
    fun getRequestLogsWithResponsesInRange(
        userIdentifier: Identifier<User>,
        appId: String,
        before: Date,
        after: Date
    ): Flow<List<DataQueryRequestLogWithResponses>>

    /**
     * ABORT makes a duplicate identifier throw a constraint error instead of replacing the stored
     * log.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(log: DataQueryRequestLog)

    @Transaction
    @Query("SELECT * FROM data_query_request_log_table WHERE user_id IS :userIdentifier ORDER BY create_date DESC")
    fun getAllRequestLogsWithResponses(userIdentifier: Identifier<User>): Flow<List<DataQueryRequestLogWithResponses>>


    /**
     * IS behaves like = here because neither argument is null.
     */
    @Transaction
    @Query("SELECT * FROM data_query_request_log_table WHERE user_id is :userIdentifier AND app_id is :appId ORDER BY create_date DESC")
    fun getRequestLogsWithResponsesForApp(userIdentifier: Identifier<User>, appId: String): Flow<List<DataQueryRequestLogWithResponses>>

    /**
     * LIMIT caps request rows, not responses. A count of 0 makes the flow emit empty lists.
     */
    @Transaction
    @Query("SELECT * FROM data_query_request_log_table WHERE user_id is :userIdentifier AND app_id is :appId ORDER BY create_date DESC LIMIT :count")
    fun getRequestLogsWithResponsesForAppLimited(userIdentifier: Identifier<User>, appId: String, count: Int): Flow<List<DataQueryRequestLogWithResponses>>


}
