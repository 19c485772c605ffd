/*
 * Declares storage for data query logs: a request log is saved first, then response logs are saved
 * against its identifier together with the records each response returned. Reads are either
 * one-shot suspend calls or flows of requests paired with their responses, scoped to a user.
 */
package org.bralaren.android.phr.data.log.dataquery

import java.util.Date
import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

/**
 *  Data Source class which can store and provide access to data query request- and response-logs.
 **/
interface DataQueryLogDataSource {

    /**
     * Returns null when no request log has this identifier.
     */
    suspend fun get(identifier: Identifier<DataQueryRequestLog>): DataQueryRequestLog?

    suspend fun getAll(identifier: Identifier<DataQueryRequestLog>): List<DataQueryResponseLog>

    suspend fun insert(log: DataQueryRequestLog)

    /**
     * Saves a response log and the set of records it returned in a single call.
     */
    suspend fun insert(
        log: DataQueryResponseLog,
        recordLogs: Set<DataQueryReturnedRecordLog>
    )

    /**
     * A null limit means no cap on how many request logs are returned.
     */
    fun getRequestLogsWithResponsesFlow(
        userIdentifier: Identifier<User>,
        appId: String,
        limit: Int?
    ): Flow<List<DataQueryRequestLogWithResponses>>

    fun getAllRequestLogsWithResponsesFlow(userIdentifier: Identifier<User>): Flow<List<DataQueryRequestLogWithResponses>>

    fun getRequestLogsWithResponsesInRangeFlow(
        userIdentifier: Identifier<User>,
        appId: String,
        after: Date,
        before: Date
    ): Flow<List<DataQueryRequestLogWithResponses>>

}
