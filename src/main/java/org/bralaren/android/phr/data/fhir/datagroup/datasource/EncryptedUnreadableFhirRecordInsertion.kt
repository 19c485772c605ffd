/*
 * Inserts one unreadable encrypted record with its proxies through the source's transaction
 * runner, then passes its identifier to an optional callback; unlike the readable path, it writes
 * no hashed codes and no update events.
 */
package org.bralaren.android.phr.data.fhir.datagroup.datasource

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecordWithProxies

internal class EncryptedUnreadableFhirRecordInsertion(
    private val source: DefaultDataGroupDataSource,
    private val proxies: EncryptedUnreadableFHIRRecordWithProxies,
    private val onInserted: (suspend (Identifier<EncryptedFHIRRRecord>) -> Unit)?,
) {
    suspend fun insert() = source.transactionRunner.runAsync {
        with(this.source) {
            // Separate out and insert the record along with proxies.

            val encryptedRecord = proxies.encryptedUnreadableFHIRRRecord
            val linkedRecords = proxies.proxies

            unreadableFHIRRecordDao.apply {
                // Uses the single-record DAO method, so the record needs no list wrapping.
                insertRecordWithProxies(encryptedRecord, linkedRecords)
            }

            // Trigger callback
            onInserted?.invoke(encryptedRecord.identifier)

        }
    }
}
