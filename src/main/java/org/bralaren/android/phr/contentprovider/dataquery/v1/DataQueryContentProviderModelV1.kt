/*
 * Answers a data-query request with a database cursor. The request log is looked up by identifier
 * and checked against the token and signature. Its stored query is then read back, and the
 * connection named in the log selects the data group the query runs against. A response log is
 * written from the cursor, and the cursor is returned only if that step completes. Callback-style
 * collaborators are bridged into suspend calls by handing them the coroutine continuation
 * directly.
 */
package org.bralaren.android.phr.contentprovider.dataquery.v1

import android.database.Cursor
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.dataquery.request.DataQuery
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLog
import org.bralaren.android.phr.interapp.DataQueryGroupCursorProvider
import org.bralaren.android.phr.interapp.DataQueryRequestLogFinder
import org.bralaren.android.phr.interapp.DataQueryRequestLogReader
import org.bralaren.android.phr.interapp.ConnectionFetcher
import org.bralaren.android.phr.interapp.DataQueryResponseUseCase
import org.bralaren.android.phr.interapp.ValidateDataQueryProviderRequestUseCase
import org.bralaren.android.phr.viewmodel.BaseViewModel
import org.bralaren.android.phr.util.ErrorLogger
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class DataQueryContentProviderModelV1(
    private val getConnectionUseCase: ConnectionFetcher,
    private val getCursorForDataQueryUseCase: DataQueryGroupCursorProvider,
    private val getDataQueryRequestLogUseCase: DataQueryRequestLogFinder,
    private val validateDataQueryProviderRequestUseCase: ValidateDataQueryProviderRequestUseCase,
    private val getDataQueryFromDataQueryRequestLogUseCase: DataQueryRequestLogReader,
    private val createDataQueryResponseLogUseCase: DataQueryResponseUseCase,
    private val logger: ErrorLogger
):BaseViewModel() {

    companion object {
        /**
         * Resolves to the class's simple name, "DataQueryContentProviderModelV1", and is used as
         * the logger tag.
         */
        private val TAG: String by lazy {
            DataQueryContentProviderModelV1::class.java.simpleName
        }
    }

    internal suspend fun cursorForQueryExecution(query: DataQuery, log: DataQueryRequestLog): Cursor{
        // The connection comes from the log's connectionId; a missing connection is a server-side
        // inconsistency, so it raises BadState rather than BadRequest.
        val connection = suspendCoroutineUninterceptedOrReturn<Connection?> { getConnectionUseCase.fetchConnection(log.connectionId, it) }
            ?: throw InterappException.BadState("Unrecognized connection for data query")
        // The connection's readDataGroupIdentifier decides which data group the query runs
        // against.
        return suspendCoroutineUninterceptedOrReturn { getCursorForDataQueryUseCase.queryDataGroupCursor(connection.readDataGroupIdentifier, query, it) }
    }

    internal suspend fun createResponseLog(cursor: Cursor, log: DataQueryRequestLog, query: DataQuery) = createDataQueryResponseLogUseCase.createLogResponse(
        cursor, log, query
    )

    suspend fun processDataQueryRequest(requestIdentifier: Identifier<DataQueryRequestLog>, token: String, signature: String): Cursor{
        val log = suspendCoroutineUninterceptedOrReturn<DataQueryRequestLog?> {
            getDataQueryRequestLogUseCase.findDataQueryRequestLog(requestIdentifier, it)
        } ?: throw InterappException.BadRequest("Invalid query parameters")
        // This needs the log found above, so it cannot run earlier; its return value is ignored.
        validateDataQueryProviderRequestUseCase.validateV1Query(token, signature, log)
        val query = suspendCoroutineUninterceptedOrReturn<DataQuery?> { getDataQueryFromDataQueryRequestLogUseCase.readDataQuery(log, it) }
            ?: throw InterappException.BadState("Unable to find query")

        val cursor = cursorForQueryExecution(query, log)
        try{
            createResponseLog(cursor, log, query)
        } catch (ex: Throwable){
            logger.log(TAG, "Exception thrown while capturing log of queried record IDs", ex)
            // The caller never receives this cursor, so it must be closed here or it would stay
            // open.
            cursor.close()
            // The original exception goes only to the logger and is not attached, so callers see
            // just this generic message.
            throw InterappException.UnknownError("Unknown error processing query")
        }

        return cursor
    }

}
