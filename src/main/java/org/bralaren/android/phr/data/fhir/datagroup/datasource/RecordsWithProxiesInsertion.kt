/*
 * Bulk-inserts readable and unreadable encrypted records with their proxies, then the update
 * events, then fires an optional callback that takes no arguments.
 */
package org.bralaren.android.phr.data.fhir.datagroup.datasource

import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRecordWithProxies
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecordWithProxies
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupUpdateEvent

internal class RecordsWithProxiesInsertion(
    private val source: DefaultDataGroupDataSource,
    private val records: List<EncryptedFHIRRecordWithProxies>,
    private val unreadableRecords: List<EncryptedUnreadableFHIRRecordWithProxies>,
    private val events: List<ReadDataGroupUpdateEvent>,
    private val onInserted: (suspend () -> Unit)?,
) {
    suspend fun insert() = with(this.source) {
        // Separate out and insert the records along with proxies.

        val encryptedRecord = records.map { it.encryptedFHIRRRecord }
        // Proxies and hashed codes from every record are flattened into single lists, so two
        // records with 2 and 3 proxies yield one list of 5; the DAO does not receive the
        // per-record grouping.
        val proxies = records.flatMap { it.proxies }
        val hashedCodes = records.flatMap { it.hashedCodes }

        val encryptedUnreadableRecord = unreadableRecords.map { it.encryptedUnreadableFHIRRRecord }
        val unreadableProxies = unreadableRecords.flatMap { it.proxies }

        encryptedFHIRRRecordDao.insertRecordsWithProxies(
            encryptedRecord, proxies, hashedCodes
        )

        // Runs after the readable insert, and the steps run in sequence, so an exception here
        // skips the events and the callback. Empty lists are passed through unchanged.
        unreadableFHIRRecordDao.insertRecordsWithProxies(
            encryptedUnreadableRecord, unreadableProxies
        )

        // Add events
        readDataGroupUpdateEventDao.insertEvents(
            events
        )

        // Trigger callback
        onInserted?.invoke()
    }
}
