/*
 * Storage contract for sync runs, their fetch statuses and encrypted cache entries, in the
 * encrypted entity form. Most methods match a DataSyncStatusDao query by name and signature. The
 * others combine steps, such as saving fetch statuses with their run, applying a batch of
 * cache-entry state updates, or deleting a run with its children.
 */
package org.bralaren.android.phr.data.log.datasync

import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.user.User

interface DataSyncStatusDataSource {
    suspend fun insertDataSyncFetchStatuses(dataSyncFetchStatuses: List<DataSyncFetchStatus>)

    suspend fun getDataSyncFetchStatuses(
        dataSyncStatusId: Identifier<DataSyncStatus>
    ): List<DataSyncFetchStatus>

    suspend fun updateDataSyncFetchStatuses(dataSyncFetchStatuses: List<DataSyncFetchStatus>): Int

    suspend fun insertDataSyncStatus(dataSyncStatus: EncryptedDataSyncStatus)

    suspend fun getDataSyncStatus(
        dataSyncStatusIdentifier: Identifier<DataSyncStatus>
    ): EncryptedDataSyncStatus?

    suspend fun getDataSyncStatusForProvider(
        userId: Identifier<User>, providerId: Identifier<DataProvider>
    ): EncryptedDataSyncStatus?

    fun observeActiveDataSyncStatuses(
        userId: Identifier<User>
    ): Flow<List<EncryptedDataSyncStatus>>

    suspend fun getLatestDataSyncStatusForProvider(
        userId: Identifier<User>, providerId: Identifier<DataProvider>
    ): EncryptedDataSyncStatus?
    fun observeLatestCompletedDataSyncStatus(
        userId: Identifier<User>, providerId: Identifier<DataProvider>
    ): Flow<EncryptedDataSyncStatus?>

    fun observeLatestCompletedDataSyncStatuses(
        userId: Identifier<User>
    ): Flow<List<EncryptedDataSyncStatus>>

    suspend fun updateDataSyncStatus(dataSyncStatus: EncryptedDataSyncStatus): Int

    suspend fun getPendingDataSyncCacheEntries(
        dataSyncStatusIdentifier: Identifier<DataSyncStatus>, count: Int
    ): List<EncryptedDataSyncCacheEntry>

    suspend fun updateDataSyncCacheEntryStates(
        updates: List<LogRepository.DataSyncCacheEntryStateUpdate>
    )

    /**
     * Each entry's run and fetch status must already be stored, since the cache table's foreign
     * keys require both parents.
     */
    suspend fun insertDataSyncCacheEntries(dataSyncCacheEntries: List<EncryptedDataSyncCacheEntry>)

    suspend fun saveDataSyncFetchStatusesWithStatus(dataSyncFetchStatuses: List<DataSyncFetchStatus>, dataSyncStatus: EncryptedDataSyncStatus)

    suspend fun getFinishedDataSyncStatuses(): List<EncryptedDataSyncStatus>

    /**
     * Cache entries hold RESTRICT foreign keys to the run and to the fetch statuses, so they must
     * be removed before either parent is deleted.
     */
    suspend fun deleteDataSyncCacheEntries(dataSyncStatusIdentifier: Identifier<DataSyncStatus>): Int

    /**
     * Deletes the status with its fetch statuses and cache entries.
     */
    suspend fun deleteDataSyncStatus(dataSyncStatusIdentifier: Identifier<DataSyncStatus>)
}
