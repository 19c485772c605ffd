/*
 * Room DAO for encrypted FHIR records and the rows linked to them. Inserts store a record together
 * with its proxy rows and hashed codes, each replacing rows with the same key. Reads and deletes
 * look records up by identifier, by user and provider, by fetch time, by the resource id from the
 * provider, or by the entered-in-error flag.
 */
package org.bralaren.android.phr.data.fhir.datagroup.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import java.util.Date

import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRecordHashedCode
import org.bralaren.android.phr.data.user.User

@Dao
interface EncryptedFHIRRRecordDao {
    /**
     * Room runs a multi-parameter insert as a single transaction, so records, proxies and hashed
     * codes are written together, with REPLACE applied to each table.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecordsWithProxies(records: List<EncryptedFHIRRRecord>, recordProxies: List<DataProxyForFHIRRecord>, hashedCodes: List<EncryptedFHIRRecordHashedCode>)

    @Query("SELECT * FROM encrypted_fhir_record_table WHERE identifier is :identifier LIMIT 1")
    suspend fun getRecord(identifier: Identifier<EncryptedFHIRRRecord>): EncryptedFHIRRRecord

    /**
     * Returns the number of encrypted records removed; the proxy rows are deleted by
     * DataProxyForFHIRRecordDao.deleteForUserAndProvider.
     */
    @Query("DELETE FROM encrypted_fhir_record_table WHERE user_id is :userId AND provider_id is :providerId")
    suspend fun deleteForUserAndProvider(userId: Identifier<User>, providerId: Identifier<DataProvider>): Int

    @Delete
    suspend fun deleteRecords(records: List<EncryptedFHIRRRecord>): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecord(record: EncryptedFHIRRRecord, recordProxy: List<DataProxyForFHIRRecord>, hashedCodes: List<EncryptedFHIRRecordHashedCode>)

    /**
     * The array expands to an IN list, and records from other users or providers are excluded even
     * if their resource ids match.
     */
    @Query("SELECT * FROM encrypted_fhir_record_table WHERE user_id is :userId AND provider_id is :providerId AND resource_id_from_provider IN (:resourcesIdFromProvider)")
    suspend fun getRecordsByResourceIds(userId: Identifier<User>, providerId: Identifier<DataProvider>, resourcesIdFromProvider: Array<String>): List<EncryptedFHIRRRecord>

    /**
     * Also filters by record type, so the same provider resource id under another type is not
     * returned.
     */
    @Query("SELECT identifier FROM encrypted_fhir_record_table WHERE resource_id_from_provider is :resourceIdFromProvider AND provider_id is :providerId AND user_id is :userId AND fhir_record_type is :fhirRecordType LIMIT 1")
    suspend fun getIdentifierByResourceId(providerId: Identifier<DataProvider>, userId: Identifier<User>, resourceIdFromProvider: String, fhirRecordType: FHIRRecordType): String

    /**
     * The flag is stored as an integer, so `is 1` selects records marked entered-in-error.
     */
    @Query("SELECT identifier FROM encrypted_fhir_record_table WHERE user_id is :userId AND is_entered_in_error is 1")
    suspend fun getIdentifiersInError(userId: Identifier<User>): List<String>

    @Query("SELECT identifier FROM encrypted_fhir_record_table WHERE user_id is :userId AND provider_id is :providerId")
    suspend fun getIdentifiersForUserAndProvider(userId: Identifier<User>, providerId: Identifier<DataProvider>): List<String>

    /**
     * Exact match on fetched_time, so only records from that single fetch are returned.
     */
    @Query("SELECT identifier FROM encrypted_fhir_record_table WHERE user_id is :userId AND provider_id is :providerId AND fetched_time is :fetchedTime")
    suspend fun getIdentifiersByFetchedTime(userId: Identifier<User>, providerId: Identifier<DataProvider>, fetchedTime: Date): List<String>

    /**
     * Selects the records whose resource id contains '#', the opposite of what
     * DataProxyForFHIRRecordDao.getRecordIdsWithoutFragments returns.
     */
    @Query("SELECT * FROM encrypted_fhir_record_table WHERE user_id is :userId AND provider_id is :providerId AND resource_id_from_provider LIKE '%#%'")
    suspend fun getRecordsWithFragments(userId: Identifier<User>, providerId: Identifier<DataProvider>): List<EncryptedFHIRRRecord>

    @Query("SELECT * FROM encrypted_fhir_record_hashed_code_table WHERE record_id is :recordId")
    suspend fun getHashedCodesForRecord(recordId: Identifier<EncryptedFHIRRRecord>): List<EncryptedFHIRRecordHashedCode>
}
