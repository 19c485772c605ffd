/*
 * isMigrationNeeded is true while no log under name exists. migrate runs on the given dispatcher,
 * which is IO unless another is passed, and rewrites the records before saving that log. Because
 * the log comes last, a failure midway leaves the migration needed. A rerun then skips the records
 * already given errors in the new columns.
 */
package org.bralaren.android.phr.worker.datamigration.migrations

import java.io.ByteArrayInputStream
import java.io.ObjectInputStream
import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecord
import org.bralaren.android.phr.data.fhir.datastore.FHIRRecordsDataStoreRepository
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.log.datamigration.DataMigrationLog
import org.bralaren.android.phr.worker.datamigration.DataMigrationWorker
import timber.log.Timber

/**
 * Moves the reason of each unreadable record out of the legacy serialized reason column into the
 * validation and insertion error columns. Runs once: completion is logged under [name].
 */
class UnreadableRecordReasonCleanupMigration(
    override val worker: DataMigrationWorker,
    private val logRepository: LogRepository,
    private val dataGroupRepository: DataGroupRepository,
    private val fhirRecordsDataStoreRepository: FHIRRecordsDataStoreRepository,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : DataMigration {

    /**
     * This is the key of the log that marks completion. Changing it makes the migration run again
     * where the old key was logged.
     */
    override val name: String = "unreadable_record_reason_cleanup"

    override suspend fun isMigrationNeeded(): Boolean = withContext(dispatcher) {
        // A null result and an empty list both mean the migration has not run yet.
        logRepository.getDataMigrationLogs(name).isNullOrEmpty()
    }

    override suspend fun migrate() = withContext(dispatcher) {
        val records = dataGroupRepository.readUnreadableRecords(dataGroupRepository.getAllRecordIds())
        // Records that already carry errors in the new columns keep them.
        records.filter { it.validationErrors.isEmpty() && it.insertionErrors.isEmpty() }
            .forEach { record ->
                val updated = when (val reason = readLegacyReason(record.deprecated_reason)) {
                    is EncryptedUnreadableFHIRRecord.Reason.ValidationFailed ->
                        record.copy(validationErrors = reason.validationErrors.orEmpty().toSet())
                    is EncryptedUnreadableFHIRRecord.Reason.InsertionFailed ->
                        record.copy(
                            insertionErrors = setOf(
                                fhirRecordsDataStoreRepository.toInsertionError(reason.exception ?: Exception())
                            )
                        )
                    /**
                     * The when is used as a value, so it must cover every Reason subtype as well
                     * as null. A new subtype needs its own branch here.
                     */
                    null -> null
                }
                // Only records that got a new error set are stored. The others stay as they were,
                // and copy keeps the legacy column in the ones that are stored.
                updated?.let { dataGroupRepository.storeUnreadableRecord(it) }
            }
        // Saved only after every record is handled, so a crash in the loop lets the next run
        // retry.
        logRepository.saveDataMigrationLog(DataMigrationLog(Identifier.createRandom(), name, Date()))
    }

    /**
     * The legacy column holds a Java-serialized Reason. Empty or unreadable bytes give null, and the
     * record is left as it is.
     */
    private fun readLegacyReason(bytes: ByteArray): EncryptedUnreadableFHIRRecord.Reason? {
        // ObjectInputStream reads a stream header as it is built, so empty bytes would throw.
        // Returning first keeps these records out of the warning log.
        if (bytes.isEmpty()) return null
        return try {
            ObjectInputStream(ByteArrayInputStream(bytes)).use {
                // as? gives null for an object of another type instead of throwing, so such
                // records are also left unchanged.
                it.readObject() as? EncryptedUnreadableFHIRRecord.Reason
            }
        } catch (e: Exception) {
            Timber.w(e, "Unreadable legacy reason")
            null
        }
    }
}
