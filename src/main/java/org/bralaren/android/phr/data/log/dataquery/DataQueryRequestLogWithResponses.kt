/*
 * Loads one query request log together with its response logs and, for each response, the
 * returned-record logs that point at it. Room fills the nested lists by matching
 * request_identifier and response_identifier to the parent identifier columns. The ignored
 * properties then flatten that tree for callers.
 */
package org.bralaren.android.phr.data.log.dataquery

import androidx.room.Embedded
import androidx.room.Ignore
import androidx.room.Relation
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord

data class DataQueryRequestLogWithResponses(
    @Embedded val request: DataQueryRequestLog,
    @Relation(
        entity = DataQueryResponseLog::class,
        entityColumn = "request_identifier",
        parentColumn = "identifier"
    )
    val responsesWithRecords: List<ResponseWithAccessedRecords>
) {
    /**
     * Built once at construction, in the same order as responsesWithRecords.
     */
    @Ignore
    val responses = responsesWithRecords.map { it.response }

    /**
     * Null until accessedRecordIdentifiers is first read, then holds the flattened set.
     */
    @Ignore
    private var cachedAccessedRecordIdentifiers: Set<Identifier<EncryptedFHIRRRecord>>? = null
    val accessedRecordIdentifiers: Set<Identifier<EncryptedFHIRRRecord>>
        get() {
            var result = cachedAccessedRecordIdentifiers
            if (result == null) {
                // A record returned by several responses counts once: two responses that both
                // return record A give a set of size 1.
                result = responsesWithRecords.flatMap {
                    it.recordLogs
                }.map {
                    it.recordIdentifier
                }.toSet()
                cachedAccessedRecordIdentifiers = result
            }
            return result
        }

    data class ResponseWithAccessedRecords(
        @Embedded val response: DataQueryResponseLog,
        @Relation(
            entity = DataQueryReturnedRecordLog::class,
            entityColumn = "response_identifier",
            parentColumn = "identifier"
        )
        val recordLogs: Set<DataQueryReturnedRecordLog>
    )
}
