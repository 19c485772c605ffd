/*
 * Builds the response log for a data query request, based on the query type. A sample query reads
 * record identifiers from the result cursor and stores them as a new response log for the request.
 * A recordUpdates query instead reuses the response log already stored for that request. If no
 * such log exists, it fails with InterappException.BadState.
 */
package org.bralaren.android.phr.interapp

import android.database.Cursor
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.dataquery.request.DataQuery
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLog
import org.bralaren.android.phr.data.log.dataquery.DataQueryResponseLog

class DataQueryResponseUseCase(
    private val logRepository: LogRepository
) {

    private suspend fun findResponseLog(log: DataQueryRequestLog) : DataQueryResponseLog {
        return logRepository.getDataQueryResponseLog(log.identifier) ?: throw InterappException.BadState()
    }

    private suspend fun createResponseLogWithRecords(
        cursor: Cursor,
        log: DataQueryRequestLog
    ) : DataQueryResponseLog {

        // An empty cursor makes moveToFirst return false, so a response log is still inserted,
        // with no record IDs. The set keeps each identifier only once, even if a row repeats it.
        val recordIds: Set<Identifier<EncryptedFHIRRRecord>> = if(cursor.moveToFirst()){
            buildSet {
                do {
                    // If the cursor has no "identifier" column, getColumnIndex returns -1 and
                    // getString fails.
                    val identifier = cursor.getString(cursor.getColumnIndex("identifier"))
                    add(Identifier.parse(identifier))
                } while (cursor.moveToNext())
            }
        } else {
            setOf()
        }

        return logRepository.insertDataQueryResponseLog(log.identifier, recordIds)

    }

    suspend fun createLogResponse(
        cursor: Cursor,
        log: DataQueryRequestLog,
        query: DataQuery
    ): DataQueryResponseLog {
        // The when covers both query types, so any new type added to QueryType must also be
        // handled here.
        return when (query.queryType) {
            DataQuery.QueryType.sample -> {
                createResponseLogWithRecords(cursor, log)
            }
            DataQuery.QueryType.recordUpdates -> {
                findResponseLog(log)
            }
        }
    }
}
