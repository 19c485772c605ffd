package org.bralaren.android.phr.data.log.datasync

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.TransactionRunner
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.user.User

/**
 * The data source for managing [DataSyncStatus] data from the local database. Internally, the data
 * source uses the [DataSyncStatusDao] provided in its constructor. Queries are run using
 * [ioDispatcher], which defaults to [Dispatchers.IO].
 *
 * @property dataSyncStatusDao A Data Access Object (DAO) used for querying the local database.
 */
class DataSyncStatusLocalDataSource(
    private val dataSyncStatusDao: DataSyncStatusDao,
    private val transactionRunner: TransactionRunner,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
): DataSyncStatusDataSource {
    /**
     * Get the [EncryptedDataSyncStatus] data with the given identifier.
     *
     * @param identifier
     *
     * @return The entity or `null` if it does not exist.
     */
    override suspend fun getDataSyncStatus(identifier: Identifier<DataSyncStatus>): EncryptedDataSyncStatus? = withContext(ioDispatcher) {
        // This returns null when no status has the given identifier.
        return@withContext dataSyncStatusDao.getDataSyncStatus(dataSyncStatusIdentifier = identifier)
    }

    /**
     * Retrieves the statuses of a specific [DataSyncStatus].
     *
     * @param identifier The data sync identifier.
     *
     * @return A list of fetch statuses associated with the [DataSyncStatus].
     */
    override suspend fun getDataSyncFetchStatuses(
        identifier: Identifier<DataSyncStatus>
    ): List<DataSyncFetchStatus> = withContext(ioDispatcher) {
        return@withContext dataSyncStatusDao.getDataSyncFetchStatuses(dataSyncStatusId = identifier)
    }

    /**
     * Inserts a list of [DataSyncFetchStatus].
     *
     * @param fetchStatuses The fetch statuses to insert.
     */
    override suspend fun insertDataSyncFetchStatuses(
        fetchStatuses: List<DataSyncFetchStatus>
    ) = withContext(ioDispatcher) {
        dataSyncStatusDao.insertDataSyncFetchStatuses(dataSyncFetchStatuses = fetchStatuses)
    }

    /**
     * Updates the state of each [DataSyncCacheEntry] encrypted record.
     *
     * @param dataSyncCacheEntryStateUpdates The cache entry state updates to apply.
     */
    override suspend fun updateDataSyncCacheEntryStates(
        dataSyncCacheEntryStateUpdates: List<LogRepository.DataSyncCacheEntryStateUpdate>
    ) {
        // Unlike the other suspend methods, this loop is not wrapped in withContext(ioDispatcher),
        // so each DAO call runs on the caller's dispatcher. Each update is also its own DAO call
        // outside any transaction, so an exception partway through leaves the earlier updates
        // applied and skips the rest. An empty list makes no calls.
        dataSyncCacheEntryStateUpdates.forEach { update ->
            if (update.recordIdentifier == null) {
                // A null recordIdentifier means the update targets the whole cache entry, matched
                // only by its identifier.
                dataSyncStatusDao.updateDataSyncCacheEntryState(
                    identifier = update.identifier,
                    state = update.state
                )
            } else {
                // With a record identifier, the cache entry is linked to that record and its state
                // set in the same statement.
                dataSyncStatusDao.updateDataSyncCacheEntryRecord(
                    identifier = update.identifier,
                    recordIdentifier = update.recordIdentifier,
                    state = update.state
                )
            }
        }
    }

    /**
     * Retrieves the in-progress [DataSyncStatus] for a specific user and provider.
     *
     * @param userId The user identifier.
     * @param providerId The data provider identifier.
     *
     * @return The in-progress [DataSyncStatus] or `null` if none exists.
     */
    override suspend fun getDataSyncStatusForProvider(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>
    ): EncryptedDataSyncStatus? = withContext(ioDispatcher) {
        return@withContext dataSyncStatusDao.getLatestActiveDataSyncStatus(
            userId = userId,
            providerId = providerId
        )
    }

    /**
     * Retrieves the most recent completed [DataSyncStatus] for a specific user and provider.
     *
     * @param userId The user identifier.
     * @param providerId The data provider identifier.
     *
     * @return The most recent completed [DataSyncStatus] or `null` if none exists.
     */
    override suspend fun getLatestDataSyncStatusForProvider(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>
    ): EncryptedDataSyncStatus? = withContext(ioDispatcher) {
        return@withContext dataSyncStatusDao.getLatestCompletedDataSyncStatus(
            userId = userId,
            providerId = providerId
        )
    }

    /**
     * Finalizes a [DataSyncStatus] operation by updating its fetch statuses, clearing its cache
     * entries and updating the status itself in a single transaction.
     *
     * @param fetchStatuses Updated fetch statuses to save.
     * @param completedStatus The completed status to save.
     */
    override suspend fun saveDataSyncFetchStatusesWithStatus(
        fetchStatuses: List<DataSyncFetchStatus>,
        completedStatus: EncryptedDataSyncStatus
    ) {
        withContext(ioDispatcher) {
            // These three writes run inside runInTransaction so that they are applied as one unit.
            // The status should not be saved as completed while its fetch statuses or cache
            // entries are left in their earlier state.
            transactionRunner.runAsync {
                // Fetch statuses are updated before the cache is cleared and the status is saved,
                // following the order given in the method's contract.
                dataSyncStatusDao.updateDataSyncFetchStatuses(dataSyncFetchStatuses = fetchStatuses)
                // This removes every cache entry belonging to this status, not only the pending
                // ones, because a completed sync no longer needs its cache.
                dataSyncStatusDao.deleteDataSyncCacheEntries(dataSyncStatusIdentifier = completedStatus.identifier)
                // The status row is written last, so the completed state is the final change
                // inside the transaction.
                dataSyncStatusDao.updateDataSyncStatus(dataSyncStatus = completedStatus)
            }
        }
    }

    /**
     * Observes the [DataSyncStatus] entries for the specified user.
     *
     * @param userId The user identifier.
     *
     * @return A [Flow] emitting lists of [EncryptedDataSyncStatus].
     */
    override fun observeActiveDataSyncStatuses(userId: Identifier<User>): Flow<List<EncryptedDataSyncStatus>> {
        // This is not a suspend function, so ioDispatcher is not applied here. The flow runs on
        // whatever context the DAO flow or its collector provides.
        return dataSyncStatusDao.observeActiveDataSyncStatuses(userId = userId)
    }

    /**
     * Updates existing [DataSyncFetchStatus] records.
     *
     * @param fetchStatuses The fetch statuses to update.
     *
     * @return The number of rows updated.
     */
    override suspend fun updateDataSyncFetchStatuses(fetchStatuses: List<DataSyncFetchStatus>): Int {
        return withContext(ioDispatcher) {
            // The returned count is the DAO's row count. Zero means none of the given fetch
            // statuses matched an existing row.
            return@withContext dataSyncStatusDao.updateDataSyncFetchStatuses(dataSyncFetchStatuses = fetchStatuses)
        }
    }

    /**
     * Retrieves completed or errored [DataSyncStatus] records.
     *
     * @return A list of encrypted completed or errored [DataSyncStatus] entries.
     */
    override suspend fun getFinishedDataSyncStatuses(): List<EncryptedDataSyncStatus> {
        return withContext(ioDispatcher) {
            return@withContext dataSyncStatusDao.getFinishedDataSyncStatuses()
        }
    }

    /**
     * Deletes cached [EncryptedDataSyncCacheEntry] values for a [DataSyncStatus].
     *
     * @param identifier The [DataSyncStatus] identifier.
     *
     * @return The number of rows deleted.
     */
    override suspend fun deleteDataSyncCacheEntries(
        identifier: Identifier<DataSyncStatus>
    ): Int = withContext(ioDispatcher) {
        // The returned count is the number of cache entries removed. Zero means the status had
        // none.
        return@withContext dataSyncStatusDao.deleteDataSyncCacheEntries(dataSyncStatusIdentifier = identifier)
    }

    override suspend fun deleteDataSyncStatus(identifier: Identifier<DataSyncStatus>) {
        withContext(ioDispatcher) {
            // Cache entries and fetch statuses reference the status (RESTRICT), so they go first.
            transactionRunner.runAsync {
                dataSyncStatusDao.deleteDataSyncCacheEntries(dataSyncStatusIdentifier = identifier)
                dataSyncStatusDao.deleteDataSyncFetchStatuses(dataSyncStatusIdentifier = identifier)
                dataSyncStatusDao.deleteDataSyncStatus(dataSyncStatusIdentifier = identifier)
            }
        }
    }

    /**
     * Retrieves pending [EncryptedDataSyncCacheEntry] values for a [DataSyncStatus].
     *
     * @param identifier The [DataSyncStatus] identifier.
     * @param limit The maximum number of entries to return.
     *
     * @return A list of pending [EncryptedDataSyncCacheEntry] entries.
     */
    override suspend fun getPendingDataSyncCacheEntries(
        identifier: Identifier<DataSyncStatus>,
        limit: Int
    ): List<EncryptedDataSyncCacheEntry> = withContext(ioDispatcher) {
        // The limit is passed through unchanged, so the caller decides the batch size for pending
        // entries.
        return@withContext dataSyncStatusDao.getPendingDataSyncCacheEntries(
            dataSyncStatusIdentifier = identifier,
            count = limit
        )
    }

    /**
     * Observes a single [DataSyncStatus] entry for the specified user and provider.
     *
     * @param userId The user identifier.
     * @param providerId The data provider identifier.
     *
     * @return A [Flow] emitting the matching [EncryptedDataSyncStatus] or `null`.
     */
    override fun observeLatestCompletedDataSyncStatus(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>
    ): Flow<EncryptedDataSyncStatus?> {
        // As with the other observe methods, ioDispatcher is not applied here. The flow emits null
        // while no status matches the user and provider.
        return dataSyncStatusDao.observeLatestCompletedDataSyncStatus(
            userId = userId,
            providerId = providerId
        )
    }

    /**
     * Updates an existing [DataSyncStatus] entry.
     *
     * @param dataSyncStatus The status to update.
     *
     * @return The number of rows updated.
     */
    override suspend fun updateDataSyncStatus(dataSyncStatus: EncryptedDataSyncStatus): Int {
        return withContext(ioDispatcher) {
            return@withContext dataSyncStatusDao.updateDataSyncStatus(dataSyncStatus = dataSyncStatus)
        }
    }

    /**
     * Inserts a list of [EncryptedDataSyncCacheEntry].
     *
     * @param dataSyncCacheEntries The cache entries to insert.
     */
    override suspend fun insertDataSyncCacheEntries(dataSyncCacheEntries: List<EncryptedDataSyncCacheEntry>) {
        return withContext(ioDispatcher) {
            return@withContext dataSyncStatusDao.insertDataSyncCacheEntries(
                dataSyncCacheEntry = dataSyncCacheEntries
            )
        }
    }

    /**
     * Observe all [DataSyncStatus] entities associated with the given user identifier.
     *
     * @param userId The user's identifier.
     *
     * @return A flow of lists of encrypted [DataSyncStatus] entities.
     */
    override fun observeLatestCompletedDataSyncStatuses(userId: Identifier<User>): Flow<List<EncryptedDataSyncStatus>> {
        // The flow is returned as the DAO gives it, without switching to ioDispatcher.
        return dataSyncStatusDao.observeLatestCompletedDataSyncStatuses(userId = userId)
    }

    /**
     * Insert the given [EncryptedDataSyncStatus] entity into the local database.
     *
     * @param dataSyncStatus The [EncryptedDataSyncStatus] entity to insert.
     */
    override suspend fun insertDataSyncStatus(dataSyncStatus: EncryptedDataSyncStatus) = withContext(ioDispatcher) {
        dataSyncStatusDao.insertDataSyncStatus(dataSyncStatus = dataSyncStatus)
    }

    /**
     * Retrieves the record identifiers associated with a specific [DataSyncCacheEntry.Status].
     *
     * @param identifier The data sync status identifier.
     * @param status The cache entry status to match.
     *
     * @return A list of encrypted record identifiers.
     */
    private suspend fun getDataSyncCacheEntryRecordIds(
        identifier: Identifier<DataSyncFetchStatus>,
        status: DataSyncCacheEntry.Status
    ): List<Identifier<EncryptedFHIRRRecord>> = withContext(ioDispatcher) {
        // The DAO returns raw string ids, and each one is wrapped with Identifier.fromString. An
        // empty query result gives an empty list.
        return@withContext dataSyncStatusDao.getRecordIdentifiers(
            dataSyncFetchStatusIdentifier = identifier,
            state = status
        ).map { recordId ->
            Identifier.parse(recordId)
        }
    }

    /**
     * Updates the [DataSyncCacheEntry.status] for cache entries.
     *
     * If [identifier] is `null`, the cache entry identified by [cacheEntryIdentifier] is updated.
     * Otherwise, the update is made with both [cacheEntryIdentifier] and [identifier].
     *
     * @param identifier The encrypted record identifier or `null`.
     * @param cacheEntryIdentifier The cache entry identifier.
     * @param status The status to assign.
     */
    private suspend fun updateEncryptedDataSyncCacheEntryState(
        identifier: Identifier<EncryptedFHIRRRecord>?,
        cacheEntryIdentifier: Identifier<DataSyncCacheEntry>,
        status: DataSyncCacheEntry.Status
    ) = withContext(ioDispatcher) {
        // This follows the same split as updateDataSyncCacheEntryStates. Without a record
        // identifier, only the entry's state is updated. Otherwise the entry is also linked to the
        // record.
        if (identifier == null) {
            dataSyncStatusDao.updateDataSyncCacheEntryState(
                identifier = cacheEntryIdentifier,
                state = status
            )
        } else {
            dataSyncStatusDao.updateDataSyncCacheEntryRecord(
                identifier = cacheEntryIdentifier,
                recordIdentifier = identifier,
                state = status
            )
        }
    }
}
