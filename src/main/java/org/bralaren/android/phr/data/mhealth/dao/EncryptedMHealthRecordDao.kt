/*
 * Room DAO for stored mHealth records, their per-provider proxies and daily summaries, split into
 * one-shot suspend calls and observing calls. The observing calls return Flows that Room
 * re-queries and re-emits whenever a table they read changes. The filters differ between methods.
 * Some exclude rows with a dataGroup or readGroupId, some exclude rows flagged isDeleted, and some
 * do not filter by user. Callers must pick the variant whose filters match what they need.
 */
package org.bralaren.android.phr.data.mhealth.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.bralaren.android.phr.data.mhealth.models.EncryptedMHealthRecordWithProxies
import org.bralaren.android.phr.data.mhealth.models.EncryptedMHealthRecordWithProxy
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow
import org.bralaren.android.common.interapp.MHealthDataType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.mhealth.models.DataProxyForMHealthRecord
import org.bralaren.android.phr.data.mhealth.models.EncryptedMHealthRecord
import java.util.Date

/**
 * Provides access to persistent storage for [EncryptedMHealthRecord] data via Room. Use [saveRecords] to store
 * new data.
 */
@Dao
interface EncryptedMHealthRecordDao {

    /**
     * Both lists are written under REPLACE, so a record or proxy whose key already exists is
     * overwritten. Room runs a multi-parameter insert in one transaction, so the records and their
     * proxies are stored together.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun saveRecords(records: List<EncryptedMHealthRecord>, proxies: List<DataProxyForMHealthRecord>)

    @Query(
        """
            SELECT * FROM encryptedMHealthRecords 
                WHERE userId = :userId 
                AND providerId = :providerId 
                AND mHealthDataType IN (:mHealthDataTypes)
                AND fetchedTime > :fetchTime
                AND readGroupId IS NULL
        """
    )
    /**
     * The time comparison is strict, so a record fetched at exactly fetchTime is left out. Only
     * records not yet assigned to a read group are emitted.
     */
    abstract fun observeRecordsFetchedAfter(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>,
        mHealthDataTypes: Set<MHealthDataType>,
        fetchTime: Date
    ): Flow<List<EncryptedMHealthRecord>>

    @Query("SELECT * FROM encrypted_mhealth_record_table WHERE user_id = :userId AND identifier = :recordId")
    abstract fun observeRecord(
        userId: Identifier<User>,
        recordId: Identifier<EncryptedFHIRRRecord>
    ): Flow<EncryptedMHealthRecord?>

    @Query(
        """
            SELECT * FROM encryptedMHealthRecords 
                WHERE userId = :userId 
                AND mHealthDataType in (:mHealthDataTypes)
                AND dataGroup IS NULL
        """
    )
    /**
     * Unlike observeRecords, this ignores the provider and does not exclude rows flagged
     * isDeleted. It still skips rows that belong to a data group.
     */
    abstract fun observeRecordsByTypes(
        userId: Identifier<User>,
        mHealthDataTypes: Set<MHealthDataType>
    ): Flow<List<EncryptedMHealthRecord?>>

    @Query(
        """
            SELECT * FROM encryptedMHealthRecords 
                WHERE id = :recordId
        """
    )
    /**
     * Matches on id alone with no userId condition, so it can return another user's record with
     * that id.
     */
    abstract fun observeRecordById(
        recordId: Identifier<EncryptedFHIRRRecord>
    ): Flow<EncryptedMHealthRecord?>

    @Query(
        """
            SELECT * FROM encryptedMHealthRecords 
                WHERE userId = :userIdentifier 
                AND providerId = :providerIdentifier 
                AND mHealthDataType = :mHealthDataType 
                AND dataGroup IS NULL
                AND isDeleted = 0
        """
    )
    /**
     * Emits a single record rather than a list. When several rows match, Room takes the first row
     * of the result, and it emits null when none match. Soft-deleted rows and grouped rows are
     * skipped.
     */
    abstract fun observeRecords(
        userIdentifier: Identifier<User>,
        providerIdentifier: Identifier<DataProvider>,
        mHealthDataType: MHealthDataType
    ): Flow<EncryptedMHealthRecord?>

    /**
     * Every record of the user is removed; their proxies go with them through the foreign key.
     */
    @Query("DELETE FROM encrypted_mhealth_record_table WHERE user_id = :userId")
    abstract suspend fun deleteUserRecords(userId: Identifier<User>)

    /**
     * Delete all records from a certain Provider
     */
    @Query("DELETE FROM encryptedMHealthRecords WHERE userId = :userId AND providerId = :providerId")
    abstract suspend fun deleteProviderRecords(userId: Identifier<User>, providerId: Identifier<DataProvider>)
    
    /**
     * MAX over no rows is NULL. The CASE turns that into 0, so a user and provider with no records
     * still get a value through the Date conversion rather than a null column.
     */
    @Query(
        """
            SELECT CASE WHEN MAX(fetched_time) IS NULL 
            THEN 0 
            ELSE MAX(fetched_time) END 
            FROM encrypted_mhealth_record_table 
            WHERE user_id = :userId 
            AND provider_id = :providerId
        """
    )
    /**
     * The result covers every record type for this user and provider, including soft-deleted and
     * grouped rows.
     */
    abstract suspend fun getLastFetchTime(userId: Identifier<User>, providerId: Identifier<DataProvider>): Date?

    @Query(
        """
            SELECT * FROM encryptedMHealthRecords 
            WHERE userId = :userId
            AND id = :identifier
            LIMIT 1
        """
    )
    abstract suspend fun findRecord(
        userId: Identifier<User>,
        identifier: Identifier<EncryptedFHIRRRecord>
    ): EncryptedMHealthRecord?

    @Query("""
        SELECT r.* FROM data_proxy_for_mhealth_record_table p 
        INNER JOIN encrypted_mhealth_record_table r ON p.record_id = r.identifier
        WHERE p.data_group_id = :readDataGroupId
        AND r.user_id = :userId 
    """)
    /**
     * Records reach a read group through their proxies. The user check is applied to the joined
     * record, not to the proxy row.
     */
    abstract fun observeRecordsByReadGroup(
        userId: Identifier<User>,
        readDataGroupId: Identifier<ReadDataGroup>
    ): Flow<List<EncryptedMHealthRecord>>

    @Query("""
        SELECT * FROM mHealthDailySummaries
        WHERE userId = :userId 
        AND id == :readDataGroupId
    """)
    /**
     * The read group id is compared against the summary row's own id column. SQLite treats == the
     * same as =.
     */
    abstract fun observeReadGroupSummaries(
        userId: Identifier<User>,
        readDataGroupId: Identifier<ReadDataGroup>
    ): Flow<List<EncryptedMHealthRecord>>

    @Query("""
        SELECT r.* FROM encryptedMHealthRecords r
        INNER JOIN encryptedMHealthDailySummaries s ON s.recordId = r.id
        WHERE r.userId = :userId 
        AND r.providerId = :providerId
        AND r.mHealthDataType IN (:mHealthDataTypes)
        AND s.summaryEpochDay = :summaryEpochDay
    """)
    /**
     * Selects records that have a daily summary row for one epoch day. A record with several
     * summary rows for that day appears once per row.
     */
    abstract fun observeDailySummaries(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>,
        mHealthDataTypes: Set<MHealthDataType>,
        summaryEpochDay: Long
    ): Flow<List<EncryptedMHealthRecord>>

    @Query("""
        SELECT * FROM encrypted_mhealth_record_table
        WHERE resource_id_from_provider is :resourceIdFromProvider
        AND provider_id is :providerId
        AND user_id is :userId
        AND mhealth_data_type is :mHealthDataType
        LIMIT 1
    """
    )
    /**
     * Finds the stored record for a provider's own resource id and data type. Note the argument
     * order: providerId comes before userId here, unlike the other methods.
     */
    abstract suspend fun findRecordByProviderId(
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>,
        resourceIdFromProvider: String,
        mHealthDataType: MHealthDataType
    ): EncryptedMHealthRecord?

    @Query("SELECT DISTINCT identifier FROM encrypted_mhealth_record_table WHERE user_id = :userId")
    abstract suspend fun getUserRecordIds(userId: Identifier<User>): List<String>

    @Query("SELECT DISTINCT identifier FROM encrypted_mhealth_record_table WHERE user_id = :userId AND provider_id = :providerId")
    abstract suspend fun getProviderRecordIds(userId: Identifier<User>, providerId: Identifier<DataProvider>): List<String>

    @Transaction
    @Query("SELECT * FROM data_proxy_for_mhealth_record_table proxies INNER JOIN encrypted_mhealth_record_table records ON proxies.record_id = records.identifier WHERE proxies.data_group_id = :readGroupId AND records.user_id = :userId")
    abstract fun observeRecordsWithProxyByReadGroup(
        userId: Identifier<User>,
        readGroupId: Identifier<ReadDataGroup>
    ): Flow<List<EncryptedMHealthRecordWithProxy>>

    @Transaction
    @Query("SELECT * FROM encrypted_mhealth_record_table WHERE user_id = :userId AND identifier = :recordId")
    abstract fun observeRecordWithProxies(
        userId: Identifier<User>,
        recordId: Identifier<EncryptedFHIRRRecord>
    ): Flow<EncryptedMHealthRecordWithProxies>

    @Query("SELECT identifier FROM encrypted_mhealth_record_table WHERE resource_id_from_provider is :resourceIdFromProvider AND provider_id is :providerId AND user_id is :userId AND mhealth_data_type is :mHealthDataType LIMIT 1")
    abstract suspend fun findRecordIdByProviderId(
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>,
        resourceIdFromProvider: String,
        mHealthDataType: MHealthDataType
    ): String?
}
