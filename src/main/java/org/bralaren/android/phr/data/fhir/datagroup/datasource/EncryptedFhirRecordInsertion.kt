/*
 * Inserts one readable encrypted record with its proxies and hashed codes, then its update events,
 * and then passes the new record's identifier to an optional callback, all inside one call to the
 * source's transaction runner.
 */
package org.bralaren.android.phr.data.fhir.datagroup.datasource

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRecordWithProxies
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupUpdateEvent

internal class EncryptedFhirRecordInsertion(
    private val source: DefaultDataGroupDataSource,
    private val proxies: EncryptedFHIRRecordWithProxies,
    private val events: List<ReadDataGroupUpdateEvent>,
    private val onInserted: (suspend (Identifier<EncryptedFHIRRRecord>) -> Unit)?,
) {
    /**
     * The callback is invoked inside the runAsync block after both inserts, so it is reached only
     * if the DAO calls return without throwing.
     */
    suspend fun insert() = source.transactionRunner.runAsync {
        with(this.source) {
            // Separate out and insert the record along with proxies.

            val encryptedRecord = proxies.encryptedFHIRRRecord
            val linkedRecords = proxies.proxies
            val codes = proxies.hashedCodes

            encryptedFHIRRRecordDao.apply {
                // The single record is wrapped in a one-element list so the batch insert method
                // can be reused.
                insertRecordsWithProxies(listOf(encryptedRecord), linkedRecords, codes)
            }

            // Add events
            readDataGroupUpdateEventDao.insertEvents(
                events
            )

            // Trigger callback
            onInserted?.invoke(encryptedRecord.identifier)

        }
    }
}
