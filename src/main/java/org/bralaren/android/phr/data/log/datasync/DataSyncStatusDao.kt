/*
 * Room queries over three tables: sync runs (data_sync_status_table), their fetch statuses, and
 * encrypted cache entries of fetched data. A run counts as active in any state but COMPLETED or
 * ERROR, and as finished in one of those two; the queries match those names as text. Cache rows
 * point at both a run and a fetch status with RESTRICT, so the deletes must remove cache entries
 * before their parents. Inserts use ABORT, so a duplicate identifier throws rather than replacing
 * the row.
 */
package org.bralaren.android.phr.data.log.datasync

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User

@Dao
abstract class DataSyncStatusDao {

    /**
     * DataSyncFetchStatus methods
     */

    @Query("SELECT * FROM data_sync_fetch_status_table WHERE data_sync_status_identifier = :dataSyncStatusId")
    abstract suspend fun getDataSyncFetchStatuses(
        dataSyncStatusId: Identifier<DataSyncStatus>
    ): List<DataSyncFetchStatus>

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insertDataSyncFetchStatuses(dataSyncFetchStatuses: List<DataSyncFetchStatus>)

    /**
     * Matches rows by primary key and returns how many were updated; an item with no stored row is
     * skipped, not inserted.
     */
    @Update
    abstract suspend fun updateDataSyncFetchStatuses(dataSyncFetchStatuses: List<DataSyncFetchStatus>): Int


    /**
     * EncryptedDataSyncStatus methods
     */

    @Query("SELECT * FROM data_sync_status_table WHERE identifier = :dataSyncStatusIdentifier LIMIT 1")
    abstract suspend fun getDataSyncStatus(
        dataSyncStatusIdentifier: Identifier<DataSyncStatus>
    ): EncryptedDataSyncStatus?

    @Query("SELECT * FROM data_sync_status_table WHERE user_id = :userId AND (state <> 'COMPLETED' AND state <> 'ERROR')")
    abstract fun observeActiveDataSyncStatuses(
        userId: Identifier<User>
    ): Flow<List<EncryptedDataSyncStatus>>

    /**
     * Room re-queries whenever data_sync_status_table changes, and emits null while the pair has
     * no COMPLETED run; the newest run is chosen by modified_time.
     */
    @Query(
        "SELECT * FROM data_sync_status_table " +
                "WHERE user_id = :userId AND provider_id = :providerId AND state = 'COMPLETED' " +
                "ORDER BY modified_time DESC LIMIT 1"
    )
    abstract fun observeLatestCompletedDataSyncStatus(
        userId: Identifier<User>, providerId: Identifier<DataProvider>
    ): Flow<EncryptedDataSyncStatus?>

    /**
     * One-shot form of the query above, with the same ordering and the same null result.
     */
    @Query(
        "SELECT * FROM data_sync_status_table " +
                "WHERE user_id = :userId AND provider_id = :providerId AND state = 'COMPLETED' " +
                "ORDER BY modified_time DESC LIMIT 1"
    )
    abstract suspend fun getLatestCompletedDataSyncStatus(
        userId: Identifier<User>, providerId: Identifier<DataProvider>
    ): EncryptedDataSyncStatus?


    @Query(
        "SELECT * FROM data_sync_status_table WHERE user_id = :userId " +
                "AND provider_id = :providerId AND (state <> 'COMPLETED' AND state <> 'ERROR') LIMIT 1"
    )
    /**
     * The query has no ORDER BY, so when a pair has more than one unfinished run, SQLite decides
     * which one LIMIT 1 returns.
     */
    abstract suspend fun getLatestActiveDataSyncStatus(
        userId: Identifier<User>, providerId: Identifier<DataProvider>
    ): EncryptedDataSyncStatus?

    @Query(
        "SELECT * FROM data_sync_status_table ds1 "
                + "JOIN (SELECT identifier, MAX(start_time) as max_sync "
                + "FROM data_sync_status_table "
                + "WHERE user_id = :userId AND state = 'COMPLETED' GROUP BY user_id, provider_id) ds2 "
                + "ON ds1.identifier = ds2.identifier"
    )
    /**
     * Gives the newest COMPLETED run per provider, judged by start_time. With a single MAX
     * aggregate, SQLite takes the bare identifier from each group's max row, and the join then
     * fetches that full row. Example: one provider's runs started at 09:00 and 11:00 yield only
     * the 11:00 row.
     */
    abstract fun observeLatestCompletedDataSyncStatuses(
        userId: Identifier<User>
    ): Flow<List<EncryptedDataSyncStatus>>


    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insertDataSyncStatus(dataSyncStatus: EncryptedDataSyncStatus)

    @Update
    abstract suspend fun updateDataSyncStatus(dataSyncStatus: EncryptedDataSyncStatus): Int


    /**
     * Returns at most count rows, in no set order; a count of 0 returns none, and SQLite treats a
     * negative LIMIT as no limit. Here 'is' compares like '=' but also matches NULL.
     */
    @Query(
        "SELECT * FROM encrypted_data_sync_cache_table " +
                "WHERE data_sync_status_identifier is :dataSyncStatusIdentifier and state = 'PENDING' LIMIT :count"
    )
    abstract suspend fun getPendingDataSyncCacheEntries(
        dataSyncStatusIdentifier: Identifier<DataSyncStatus>, count: Int
    ): List<EncryptedDataSyncCacheEntry>

    /**
     * Returns the record_identifier of every cache row for one fetch status in the given state.
     */
    @Query(
        "SELECT record_identifier from encrypted_data_sync_cache_table " +
                "WHERE data_sync_fetch_status_identifier is :dataSyncFetchStatusIdentifier and state = :state"
    )
    abstract suspend fun getRecordIdentifiers(
        dataSyncFetchStatusIdentifier: Identifier<DataSyncFetchStatus>,
        state: DataSyncCacheEntry.Status
    ): List<String>

    @Query("UPDATE encrypted_data_sync_cache_table SET state = :state WHERE identifier = :identifier")
    abstract suspend fun updateDataSyncCacheEntryState(
        identifier: Identifier<DataSyncCacheEntry>,
        state: DataSyncCacheEntry.Status
    )

    /**
     * Links the entry to a record and sets its state in one statement, so the two are written
     * together.
     */
    @Query("UPDATE encrypted_data_sync_cache_table SET record_identifier = :recordIdentifier, state = :state WHERE identifier = :identifier")
    abstract suspend fun updateDataSyncCacheEntryRecord(
        identifier: Identifier<DataSyncCacheEntry>,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        state: DataSyncCacheEntry.Status
    )

    // get all data sync statuses in COMPLETED or ERROR state
    @Query("SELECT * FROM data_sync_status_table WHERE state = 'COMPLETED' OR state = 'ERROR'")
    abstract suspend fun getFinishedDataSyncStatuses(
    ): List<EncryptedDataSyncStatus>

    /**
     * Returns the number of rows deleted. It must run before the run or its fetch statuses are
     * deleted, because the cache foreign keys are RESTRICT.
     */
    @Query("DELETE FROM encrypted_data_sync_cache_table WHERE data_sync_status_identifier is :dataSyncStatusIdentifier")
    abstract suspend fun deleteDataSyncCacheEntries(
        dataSyncStatusIdentifier: Identifier<DataSyncStatus>
    ): Int

    /**
     * Fails while any cache row still references these fetch statuses.
     */
    @Query("DELETE FROM data_sync_fetch_status_table WHERE data_sync_status_identifier = :dataSyncStatusIdentifier")
    abstract suspend fun deleteDataSyncFetchStatuses(
        dataSyncStatusIdentifier: Identifier<DataSyncStatus>
    ): Int

    /**
     * Fails while any cache row still references this run.
     */
    @Query("DELETE FROM data_sync_status_table WHERE identifier = :dataSyncStatusIdentifier")
    abstract suspend fun deleteDataSyncStatus(
        dataSyncStatusIdentifier: Identifier<DataSyncStatus>
    ): Int

    /**
     * EncryptedDataSyncCacheEntry methods
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insertDataSyncCacheEntries(dataSyncCacheEntry: List<EncryptedDataSyncCacheEntry>)
}
