/*
 * Re-inserts entered-in-error FHIR resources into the data store, then deletes each data
 * provider's records for the primary user, and runs only once. migrate() finds those resources in
 * two passes, one over record ids it can decrypt and one over still-encrypted ids, and turns each
 * match into an insertion plan. It inserts all plans before any deletion starts. A
 * DataMigrationLog saved under name marks the run as complete, and isMigrationNeeded() checks for
 * that log.
 */
package org.bralaren.android.phr.worker.datamigration.migrations

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import java.util.Date
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository
import org.bralaren.android.phr.data.fhir.datagroup.ResourceWithDataAndDigest
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.fhir.datastore.FHIRRecordsDataStoreRepository
import org.bralaren.android.phr.data.fhir.util.isEnteredInError
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.log.datamigration.DataMigrationLog
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.worker.datamigration.DataMigrationWorker
import timber.log.Timber

/**
 * A one-time migration that re-inserts Entered In Error resources into the data store.
 * Inserts all known Entered In Error resources
 * - Checks each record to determine if it is entered in error
 * - If the record is entered in error, inserts it to DataStore
 * Afterwards the records of every data provider are deleted for the user.
 */
class EnteredInErrorCleanupMigration(
    override val worker: DataMigrationWorker,
    private val userRepository: UserRepository,
    private val dataProviderRepository: SMARTDataProviderRepository,
    private val logRepository: LogRepository,
    private val dataGroupRepository: DataGroupRepository,
    private val fhirRecordsDataStoreRepository: FHIRRecordsDataStoreRepository,
    private val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
    private val dispatcher: CoroutineDispatcher,
) : DataMigration {

    /**
     * This migration should be run once and can only run once
     * If no logs exist, proceed.
     */
    override suspend fun isMigrationNeeded(): Boolean = withContext(dispatcher) {
        // A null or empty log list means no completed run yet, so any saved log for this name
        // stops later runs.
        logRepository.getDataMigrationLogs(name).isNullOrEmpty()
    }

    override suspend fun migrate() = withContext(dispatcher) {
        // With no primary user there is nothing to migrate, but writing the log still keeps the
        // migration from being retried.
        val user = userRepository.getPrimaryUser() ?: run {
            // no user exists, we should mark this migration is complete
            logCompletion()
            return@withContext
        }

        // The read state is fetched once and given to the single insertPlans call that covers
        // every plan.
        val readDataGroupState = dataGroupRepository.getReadDataGroupState()
        //Step 1: insert all records that are entered in error
        getInsertionPlansForEnteredInErrorResources(user.identifier).let { insertionPlans ->
            fhirRecordsDataStoreRepository.insertPlans(
                insertionPlans,
                {},
                readDataGroupState
            )
        }

        //Step 2: Delete the records of every data provider
        dataProviderRepository.getAllDataProviders().forEach { provider ->
            fhirRecordsDataStoreRepository.deleteRecords(provider.identifier, user.identifier)
        }

        // The log is written only after both steps return, so an exception thrown earlier leaves
        // no log and isMigrationNeeded() stays true.
        logCompletion()
    }

    private suspend fun logCompletion() {
        Timber.i("Migration Completed")
        // The log id is random each time, while name is the key that isMigrationNeeded() looks up.
        val log = DataMigrationLog(Identifier.createRandom(), name, Date())
        logRepository.saveDataMigrationLog(log)
    }

    private suspend fun getInsertionPlansForEnteredInErrorResources(userId: Identifier<User>): List<FHIRRecordsDataStoreRepository.InsertionPlan> {
        val recordIds = fhirRecordsDataSourceRepository.getRecordIdentifiers(userId, true)
        // get all readable resources
        val readableResources = coroutineScope {
            // Each record is decrypted in its own async child of coroutineScope. awaitAll returns
            // results in recordIds order, and a failing child cancels the rest and rethrows.
            recordIds.map { recordId ->
                async {
                    val resource =
                        fhirRecordsDataSourceRepository.decryptResource(userId, recordId) ?: return@async null
                    // Resources that fail to decrypt (null) or are not entered in error become
                    // null and are removed by filterNotNull.
                    if(resource.isEnteredInError()) {
                        recordId to resource
                    } else null
                }
            }.awaitAll().filterNotNull()
        }
        // This second pass reads resources through getResource rather than decryptResource, and
        // keeps only entered-in-error matches in the same way.
        val encryptedRecordIds = fhirRecordsDataSourceRepository.getEncryptedRecordIds(userId)
        // get all unreadable resources
        val unreadableResources = coroutineScope {
            encryptedRecordIds.map { recordId ->
                async {
                    val resource =
                        fhirRecordsDataSourceRepository.getResource(userId, recordId) ?: return@async null
                    if(resource.isEnteredInError()) {
                        recordId to resource
                    } else null
                }
            }.awaitAll().filterNotNull()
        }

        // Readable matches come first in the combined list and unreadable ones after, each paired
        // with its record id.
        val allRecords = readableResources + unreadableResources
        val insertionPlans = mutableListOf<FHIRRecordsDataStoreRepository.InsertionPlan>()

        // Plans are built one after another, and records that give no plan are skipped.
        allRecords.forEach {
            val plan = insertionPlanForResource(userId, it.first, it.second)
            if(plan != null) {
                insertionPlans.add(plan)
            }
        }

        return insertionPlans
    }

    private suspend fun insertionPlanForResource(userId: Identifier<User>, recordId: Identifier<EncryptedFHIRRRecord>, resource: IBaseResource): FHIRRecordsDataStoreRepository.InsertionPlan? {

        // A missing piece (resource data, record proxy or provider) makes this return null, so the
        // record is dropped without an error.
        val encryptedData = fhirRecordsDataSourceRepository.getDecryptedResourceData(userId,recordId) ?: return null

        // first() suspends until the proxy flow emits and takes only that first value, which may
        // itself be null.
        val recordProxy = fhirRecordsDataSourceRepository.getRecordProxy(userId, encryptedData.recordIdentifier).first() ?: return null

        val provider = dataProviderRepository.getDataProvider(recordProxy.providerId) ?: return null

        // The plan combines the resource with its data and digest, the record type, fetch time and
        // user taken from the proxy, and the provider found above.
        return fhirRecordsDataStoreRepository.planInsertion(
            ResourceWithDataAndDigest(
                resource, encryptedData.data, encryptedData.digest
            ), recordProxy.fhirRecordType, recordProxy.fetchedTime, provider, recordProxy.userId, false, true
        )
    }

    /**
     * This string is the key for the completion log, so changing it would let the migration run
     * again.
     */
    override val name: String = "entered_in_error_cleanup"
}
