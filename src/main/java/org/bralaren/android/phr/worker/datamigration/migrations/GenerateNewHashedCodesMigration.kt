/*
 * Fills in hashed codes for the current user's FHIR records, and keeps running on each check until
 * a data migration log under this name has been saved. isMigrationNeeded is true only when a
 * current user exists and no such log is stored. migrate lists the user's record identifiers and
 * skips those that already have hashed codes. It decrypts the rest, inserts hashed codes for each
 * decrypted resource, and saves the log last, which stops later runs.
 */
package org.bralaren.android.phr.worker.datamigration.migrations

import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.log.datamigration.DataMigrationLog
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.worker.datamigration.DataMigrationWorker

class GenerateNewHashedCodesMigration(
    override val worker: DataMigrationWorker,
    private val userRepository: UserRepository,
    private val logRepository: LogRepository,
    private val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
    private val dataGroupRepository: DataGroupRepository,
    private val ioDispatcher: CoroutineDispatcher,
    private val computeDispatcher: CoroutineDispatcher
) : DataMigration {

    /**
     * This string keys the migration log, so changing it makes isMigrationNeeded find no log and run the
     * migration again.
     */
    private val migrationName =  "generating_new_hashed_codes_migration"

    override val name: String
        get() = migrationName

    override suspend fun isMigrationNeeded(): Boolean {
        return withContext(ioDispatcher) {
            val migrationLogs = logRepository.getDataMigrationLogs(name)
            // A null log list counts the same as an empty one: both mean the migration has not
            // finished yet.
            val migrationIsNeeded = migrationLogs.isNullOrEmpty()
            val user = userRepository.getCurrentUser()
            user != null && migrationIsNeeded
        }
    }

    override suspend fun migrate() {
        return withContext(ioDispatcher) {
            timber.log.Timber.d("Running migration: $name")
            // If any step below throws, including this one, no log is saved, so isMigrationNeeded stays
            // true and the migration is tried again.
            val user = userRepository.getCurrentUser() ?: throw Exception("No user found")
             val records = fhirRecordsDataSourceRepository.getRecordIdentifiers(user.identifier, false)
            timber.log.Timber.d("Number of records to process: ${records.count()}")
            records
                .map {
                    // coroutineScope returns only after its child has finished, so each record's
                    // async completes before map moves on to the next record, and awaitAll then
                    // collects results that are already done.
                    coroutineScope {
                        async(computeDispatcher) {
                            // Records that already have hashed codes are skipped
                            val dataGroups = dataGroupRepository.getHashedCodes(it)
                            // Returning null here, or when decryption gives null, drops the record
                            // through filterNotNull below, so it gets no insert.
                            if (dataGroups.isNotEmpty()) return@async null
                            val resource = fhirRecordsDataSourceRepository.decryptResource(user.identifier, it)
                            if (resource != null) Pair(it, resource) else null
                        }
                    }
                }
                .awaitAll()
                .filterNotNull()
                .also {
                    timber.log.Timber.d("Number of resources to process: ${it.count()}")
                }
                .map { recordPair ->
                    coroutineScope {
                        // No dispatcher is given here, so this async runs on ioDispatcher,
                        // inherited from the enclosing withContext, unlike the lookup stage, which
                        // uses computeDispatcher.
                        async {
                            dataGroupRepository
                                .insertHashedCodes(recordPair.first, recordPair.second)
                        }
                    }
                }
                .awaitAll()
            // The log is written only after every insert has finished, with a fresh random
            // identifier and the current time.
            val dataMigrationLog = DataMigrationLog(Identifier.createRandom(), name, Date())
            logRepository.saveDataMigrationLog(dataMigrationLog)
            timber.log.Timber.d("Finished migration successfully")
        }
    }
}
