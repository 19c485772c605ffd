/*
 * Room DAO for unreadable encrypted FHIR records and their proxy rows, each proxy linking a
 * record_id to a read data group's data_group_id. Every member except getRecordAndProxy is
 * abstract and generated by Room. That one method uses the RoomDatabase from the constructor to
 * read a proxy and its record in one transaction. Non-suspend members block the calling thread.
 */
package org.bralaren.android.phr.data.fhir.datagroup.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase
import androidx.room.Update
import androidx.room.withTransaction
import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForUnreadableFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecordWithProxy
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.user.User
import java.util.Date

@Dao
abstract class UnreadableFHIRRecordDao internal constructor(private val database: RoomDatabase) {
    /**
     * Results come back oldest fetched_time first; identifiers with no row are left out, so the
     * list can be shorter than the set.
     */
    @Query("SELECT * FROM encrypted_unreadable_fhir_record_table WHERE identifier in (:identifiers) ORDER BY fetched_time ASC")
    abstract suspend fun getRecordsByIdentifiers(identifiers: Set<Identifier<EncryptedFHIRRRecord>>):  List<EncryptedUnreadableFHIRRecord>

    /**
     * Matches the row by the entity's primary key; when no row matches, nothing is written and no
     * error is raised.
     */
    @Update
    abstract suspend fun updateRecord(encryptedHealthRecordInfo: EncryptedUnreadableFHIRRecord)

    /**
     * Room writes both lists in one transaction; under REPLACE, a row that clashes on a primary or
     * unique key is deleted and the new one written in its place instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertRecordsWithProxies(
        encryptedHealthRecordInfos: List<EncryptedUnreadableFHIRRecord>,
        dataProxyForUnreadableFHIRRecords: List<DataProxyForUnreadableFHIRRecord>
    )

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertRecordWithProxies(
        encryptedHealthRecordInfo: EncryptedUnreadableFHIRRecord,
        proxies: List<DataProxyForUnreadableFHIRRecord>
    )

    /**
     * IS acts like = for non-null values but also matches NULL with NULL.
     */
    @Query("SELECT * FROM encrypted_unreadable_fhir_record_table WHERE identifier is :identifier LIMIT 1")
    abstract suspend fun getRecord(identifier: Identifier<EncryptedFHIRRRecord>): EncryptedUnreadableFHIRRecord?

    @Query("SELECT * FROM data_proxy_for_unreadable_fhir_record_table WHERE data_group_id is :readDataGroupId AND record_id is :recordId LIMIT 1")
    abstract fun getProxy(
        readDataGroupId: Identifier<ReadDataGroup>,
        recordId: Identifier<EncryptedFHIRRRecord>
    ): DataProxyForUnreadableFHIRRecord?

    @Query("SELECT record_id FROM data_proxy_for_unreadable_fhir_record_table WHERE data_group_id is :readDataGroupId")
    abstract fun observeRecordIds(
        readDataGroupId: Identifier<ReadDataGroup>
    ): Flow<List<String>>

    @Query("SELECT record_id FROM data_proxy_for_unreadable_fhir_record_table WHERE data_group_id is :readDataGroupId")
    abstract suspend fun getRecordIds(
        readDataGroupId: Identifier<ReadDataGroup>
    ): List<String>

    /**
     * Null unless both rows exist. For example, a proxy (G, R) whose record R was deleted yields
     * null, and so does a record R with no proxy in group G. The record query runs only after a
     * proxy is found.
     */
    internal suspend fun  getRecordAndProxy(
        readDataGroupId: Identifier<ReadDataGroup>,
        recordId: Identifier<EncryptedFHIRRRecord>
    ): EncryptedUnreadableFHIRRecordWithProxy? =
        database.withTransaction {
            // withTransaction keeps a delete from landing between the two reads, and the blocking
            // getProxy call runs on Room's transaction thread here.
            getProxy(
                readDataGroupId = readDataGroupId,
                recordId = recordId
            )?.let { proxy ->
                getRecord(recordId)?.let { record ->
                    EncryptedUnreadableFHIRRecordWithProxy (
                        encryptedUnreadableFHIRRRecord = record,
                        proxy = proxy
                    )
                }
            }
    }

    @Query("SELECT DISTINCT identifier FROM encrypted_unreadable_fhir_record_table")
    abstract fun getDistinctIdentifiers(): List<String>

    /**
     * With no ORDER BY, which row comes back when several match the user, provider and resource id
     * is not defined.
     */
    @Query("SELECT * FROM encrypted_unreadable_fhir_record_table WHERE user_id is :userId AND provider_id is :providerId AND resource_id_from_provider is :resourceIdFromProvider LIMIT 1")
    abstract fun getRecordByResourceId(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>,
        resourceIdFromProvider: String
    ): EncryptedUnreadableFHIRRecord?

    @Query("DELETE FROM encrypted_unreadable_fhir_record_table WHERE user_id IS :userId AND provider_id IS :dataProviderIdentifier")
    abstract fun deleteByUserAndProvider(
        userId: Identifier<User>,
        dataProviderIdentifier: Identifier<DataProvider>
    ) : Int

    /**
     * Returns the number of rows deleted, 0 when no record has this identifier.
     */
    @Query("DELETE FROM encrypted_unreadable_fhir_record_table WHERE identifier is :identifier")
    abstract fun deleteRecord(identifier: Identifier<EncryptedFHIRRRecord>) : Int

    @Query("SELECT provider_id FROM encrypted_unreadable_fhir_record_table WHERE identifier is :recordId")
    abstract suspend fun getProviderId(recordId: Identifier<EncryptedFHIRRRecord>) : String?

    @Query("DELETE FROM encrypted_unreadable_fhir_record_table WHERE user_id IS :userId AND provider_id IS :dataProviderIdentifier AND fetched_time < :before")
    abstract fun deleteByUserProviderBefore(
        userId: Identifier<User>,
        dataProviderIdentifier: Identifier<DataProvider>,
        before: Date
    ) : Int
}
