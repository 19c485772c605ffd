/*
 * Implements the log data source over two Room DAOs. One-shot reads and writes are moved onto the
 * injected dispatcher with withContext. The flow reads hand back the DAO flows, so collectors see
 * new emissions as the tables change. Only the per-app flow drops requests that have no responses
 * yet.
 */
package org.bralaren.android.phr.data.log.dataquery

import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

/**
 * ioDispatcher is used only by the suspend methods and defaults to Dispatchers.IO.
 */
class DataQueryLogLocalDataSource(
    private val dataQueryRequestLogDao: DataQueryRequestLogDao,
    private val dataQueryResponseLogDao: DataQueryResponseLogDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : DataQueryLogDataSource {

    override suspend fun get(identifier: Identifier<DataQueryRequestLog>): DataQueryRequestLog? {
        return withContext(ioDispatcher) {
            dataQueryRequestLogDao.getRequestLog(identifier)
        }
    }

    /**
     * Looks up responses by the identifier of the request they answer, not by a response
     * identifier.
     */
    override suspend fun getAll(identifier: Identifier<DataQueryRequestLog>): List<DataQueryResponseLog> {
        return withContext(ioDispatcher) {
            dataQueryResponseLogDao.findByRequestIdentifier(identifier)
        }
    }

    override suspend fun insert(log: DataQueryRequestLog) {
        withContext(ioDispatcher) {
            dataQueryRequestLogDao.insert(log)
        }
    }

    override suspend fun insert(
        log: DataQueryResponseLog,
        recordLogs: Set<DataQueryReturnedRecordLog>
    ) {
        withContext(ioDispatcher) {
            dataQueryResponseLogDao.insertWithRecords(log, recordLogs)
        }
    }

    override fun getRequestLogsWithResponsesFlow(
        userIdentifier: Identifier<User>,
        appId: String,
        limit: Int?
    ): Flow<List<DataQueryRequestLogWithResponses>> {
        // The limit is applied in SQL to request rows before the response filter below. With limit
        // 5 and two of those five requests lacking responses, the flow emits three entries.
        val flow = if(limit == null) {
            dataQueryRequestLogDao.getRequestLogsWithResponsesForApp(userIdentifier, appId)
        } else {
            dataQueryRequestLogDao.getRequestLogsWithResponsesForAppLimited(userIdentifier, appId, limit)
        }
        // The filter reruns on every emission, so a request appears once its first response is
        // stored. flowOn runs the query and this filter on the IO dispatcher.
        return flow
            .map { it.filter { it.responses.isNotEmpty() } }
            .flowOn(Dispatchers.IO)
    }

    /**
     * Covers every app of the user and keeps requests without responses, unlike the per-app flow.
     */
    override fun getAllRequestLogsWithResponsesFlow(userIdentifier: Identifier<User>): Flow<List<DataQueryRequestLogWithResponses>> {
        return dataQueryRequestLogDao.getAllRequestLogsWithResponses(userIdentifier)
    }

    override fun getRequestLogsWithResponsesInRangeFlow(
        userIdentifier: Identifier<User>,
        appId: String,
        after: Date,
        before: Date
    ): Flow<List<DataQueryRequestLogWithResponses>> {
        // The DAO declares before ahead of after, so the arguments are passed in that order. The
        // window includes after and excludes before, by creation date.
        return dataQueryRequestLogDao.getRequestLogsWithResponsesInRange(userIdentifier, appId, before, after)
    }
}
