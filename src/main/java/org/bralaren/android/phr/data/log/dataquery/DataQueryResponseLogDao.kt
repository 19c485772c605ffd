/*
 * Room access to response logs: it writes a response and its returned-record logs in one
 * transaction, and lists a request's responses.
 */
package org.bralaren.android.phr.data.log.dataquery

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import org.bralaren.android.phr.data.Identifier

@Dao
interface DataQueryResponseLogDao {
    /**
     * With ABORT, a duplicate primary key fails the call, and the transaction rolls back the whole
     * write.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertWithRecords(
        response: DataQueryResponseLog,
        recordLogs: Set<DataQueryReturnedRecordLog>
    )

    /**
     * Newest responses come first, because rows are sorted by create_date descending.
     */
    @Query("SELECT * FROM data_query_response_log_table WHERE request_identifier = :identifier ORDER BY create_date DESC")
    suspend fun findByRequestIdentifier(identifier: Identifier<DataQueryRequestLog>): List<DataQueryResponseLog>
}
