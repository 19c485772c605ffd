/*
 * Room DAO for the proxy rows that tie an encrypted FHIR record to a read data group, user,
 * provider, record type, summary epoch day, fetch time, digest and wrapped key. The suspend
 * methods are one-shot reads and writes, while the methods returning Flow re-run their query and
 * emit a new list whenever Room sees the table change. Writes either replace whole rows by primary
 * key or delete rows by entity or by user and provider. Many filters use SQL `is`, which treats
 * two NULLs as equal, but the methods that use `=` never match a NULL column.
 */
package org.bralaren.android.phr.data.fhir.datagroup.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import java.util.Date

import kotlinx.coroutines.flow.Flow

import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecordWithHashedCodes
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventComponent
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.RecordIdWithReadDataGroupId
import org.bralaren.android.phr.data.user.User

@Dao
interface DataProxyForFHIRRecordDao {
    /**
     * Returns how many proxy rows were removed, which is 0 when the user and provider have none.
     */
    @Query("DELETE FROM data_proxy_for_fhir_record_table WHERE user_id is :userId AND provider_id is :providerId")
    suspend fun deleteForUserAndProvider(userId: Identifier<User>, providerId: Identifier<DataProvider>): Int

    /**
     * Room matches each entity by its primary key, so only the key fields of the passed rows
     * matter, and a row that is not in the table is ignored.
     */
    @Delete
    suspend fun deleteRecords(records: List<DataProxyForFHIRRecord>)

    /**
     * REPLACE deletes any row with a clashing key before inserting, so re-inserting a proxy
     * overwrites it rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecords(records: List<DataProxyForFHIRRecord>)

    @Query("SELECT * FROM data_proxy_for_fhir_record_table WHERE data_group_id is :readDataGroupId")
    suspend fun getRecordsForDataGroup(readDataGroupId: Identifier<ReadDataGroup>): List<DataProxyForFHIRRecord>

    /**
     * Results are ordered by summary_epoch_day ascending, so the oldest summary day comes first in
     * every emission.
     */
    @Query("SELECT * FROM data_proxy_for_fhir_record_table WHERE data_group_id is :readDataGroupId AND fhir_record_type IN(:recordTypes) ORDER BY summary_epoch_day")
    fun observeRecordsByTypes(readDataGroupId: Identifier<ReadDataGroup>, recordTypes: Array<FHIRRecordType>): Flow<List<DataProxyForFHIRRecord>>

    /**
     * Uses `=` on every column, so rows whose group, user or provider column is NULL never match,
     * unlike the `is` filters elsewhere.
     */
    @Query("SELECT * FROM data_proxy_for_fhir_record_table WHERE data_group_id = :readDataGroupId AND user_id = :userId AND provider_id = :providerId AND resource_id_from_provider IN(:resourceIdsFromProvider)")
    fun observeRecordsByResourceIds(readDataGroupId: Identifier<ReadDataGroup>, userId: Identifier<User>, providerId: Identifier<DataProvider>, resourceIdsFromProvider: List<String>): Flow<List<DataProxyForFHIRRecord>>

    @Transaction
    @Query("SELECT * FROM data_proxy_for_fhir_record_table WHERE data_group_id is :readDataGroupId")
    suspend fun getRecordsWithHashedCodes(readDataGroupId: Identifier<ReadDataGroup>): List<DataProxyForFHIRRecordWithHashedCodes>

    /**
     * Returns null when no proxy row matches the group and record; LIMIT 1 returns one digest even
     * if more rows match.
     */
    @Query("SELECT record_digest FROM data_proxy_for_fhir_record_table WHERE data_group_id is :readDataGroupId AND record_id is :recordId Limit 1")
    suspend fun getRecordDigest(readDataGroupId: Identifier<ReadDataGroup>, recordId: Identifier<EncryptedFHIRRRecord>): ByteArray?

    @Query("SELECT DISTINCT record_id FROM data_proxy_for_fhir_record_table WHERE data_group_id = :readDataGroupId AND fhir_record_type in(:fhirRecordTypes)")
    suspend fun getRecordIdsByTypes(readDataGroupId: Identifier<ReadDataGroup>, fhirRecordTypes: Set<FHIRRecordType>): List<String>

    /**
     * DISTINCT collapses several proxy rows that share a record_id into a single id.
     */
    @Query("SELECT DISTINCT record_id FROM data_proxy_for_fhir_record_table WHERE data_group_id = :readDataGroupId AND user_id = :userId")
    suspend fun getRecordIdsForUser(readDataGroupId: Identifier<ReadDataGroup>, userId: Identifier<User>): List<String>

    /**
     * Excludes resource ids that contain '#'. For example, "Obs/1" is kept and "Obs/1#a" is
     * dropped; a NULL resource id is also dropped, because NOT LIKE on NULL is not true.
     */
    @Query("SELECT DISTINCT record_id FROM data_proxy_for_fhir_record_table WHERE data_group_id = :readDataGroupId AND user_id = :userId AND resource_id_from_provider NOT LIKE '%#%'")
    suspend fun getRecordIdsWithoutFragments(readDataGroupId: Identifier<ReadDataGroup>, userId: Identifier<User>): List<String>

    /**
     * Not filtered by data group, so one record id can come back paired with several group ids;
     * the aliases map the columns onto RecordIdWithReadDataGroupId.
     */
    @Query("SELECT record_id as recordId, data_group_id as readDataGroupId FROM data_proxy_for_fhir_record_table WHERE record_id IN (:recordIds)")
    suspend fun getReadDataGroupIdsByRecordIds(recordIds: Set<Identifier<EncryptedFHIRRRecord>>): List<RecordIdWithReadDataGroupId>

    /**
     * Exact equality on fetched_time, so only rows stored with that precise fetch timestamp are
     * emitted.
     */
    @Query("SELECT * FROM data_proxy_for_fhir_record_table WHERE data_group_id = :readDataGroupId AND user_id = :userId AND provider_id = :providerId AND fetched_time = :fetchedTime")
    fun observeRecordsFetchedAt(readDataGroupId: Identifier<ReadDataGroup>, userId: Identifier<User>, providerId: Identifier<DataProvider>, fetchedTime: Date): Flow<List<DataProxyForFHIRRecord>>

    /**
     * The fetch window is half-open: a row fetched exactly at fetchedAfter is included, and one
     * fetched exactly at fetchedBefore is not.
     */
    @Query("SELECT * FROM data_proxy_for_fhir_record_table WHERE data_group_id is :readDataGroupId AND user_id IS :userId AND provider_id IS :providerId AND fetched_time >= :fetchedAfter AND fetched_time < :fetchedBefore ORDER BY summary_epoch_day")
    fun observeRecordsFetchedBetween(readDataGroupId: Identifier<ReadDataGroup>, userId: Identifier<User>, providerId: Identifier<DataProvider>, fetchedAfter: Date, fetchedBefore: Date): Flow<List<DataProxyForFHIRRecord>>

    /**
     * Emits one row per user, provider, fetch time and record type with its count. For example, 3
     * Observations and 2 Conditions from one fetch give two rows, counted 3 and 2.
     */
    @Query("SELECT user_id, provider_id, fetched_time, fhir_record_type, COUNT(*) as record_count FROM data_proxy_for_fhir_record_table WHERE data_group_id is :readDataGroupId GROUP BY user_id, provider_id, fetched_time, fhir_record_type")
    fun observeSyncEventSummaries(readDataGroupId: Identifier<ReadDataGroup>): Flow<List<DataSyncEventComponent>>

    /**
     * date is an epoch day number, so 1970-01-02 is 1, and it is compared against
     * summary_epoch_day.
     */
    @Query("SELECT COUNT(*) FROM data_proxy_for_fhir_record_table WHERE data_group_id is :readDataGroupId AND summary_epoch_day is :date AND fhir_record_type is :recordType")
    suspend fun countRecordsOnDay(readDataGroupId: Identifier<ReadDataGroup>, date: Long, recordType: FHIRRecordType): Int

    /**
     * Returns null when nothing matches; LIMIT 1 picks a single row.
     */
    @Query("SELECT * FROM data_proxy_for_fhir_record_table WHERE data_group_id is :readDataGroupId AND record_id is :recordId Limit 1")
    suspend fun getRecord(readDataGroupId: Identifier<ReadDataGroup>, recordId: Identifier<EncryptedFHIRRRecord>): DataProxyForFHIRRecord?

    @Query("SELECT * FROM data_proxy_for_fhir_record_table WHERE data_group_id is :readDataGroupId AND record_id is :recordId LIMIT 1")
    fun observeRecord(readDataGroupId: Identifier<ReadDataGroup>, recordId: Identifier<EncryptedFHIRRRecord>): Flow<DataProxyForFHIRRecord?>

    /**
     * An empty id set yields an empty list on each emission.
     */
    @Query("SELECT * FROM data_proxy_for_fhir_record_table WHERE data_group_id is :readDataGroupId AND record_id IN (:recordIds)")
    fun observeRecordsByIds(readDataGroupId: Identifier<ReadDataGroup>, recordIds: Set<Identifier<EncryptedFHIRRRecord>>): Flow<List<DataProxyForFHIRRecord>>
}
