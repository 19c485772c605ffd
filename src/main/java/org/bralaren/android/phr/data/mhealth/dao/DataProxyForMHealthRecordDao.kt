/*
 * Room DAO for data_proxy_for_mhealth_record_table, which pairs a stored record id with a proxy value.
 * insertProxies and updateProxies behave the same: a row whose primary key is already present is
 * replaced. deleteByRecordIds removes every proxy row for the given records.
 */
package org.bralaren.android.phr.data.mhealth.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.RecordIdWithReadDataGroupId
import org.bralaren.android.phr.data.mhealth.models.DataProxyForMHealthRecord

@Dao
interface DataProxyForMHealthRecordDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProxies(proxies: List<DataProxyForMHealthRecord>)

    @Query("DELETE FROM data_proxy_for_mhealth_record_table WHERE record_id IN (:recordIds)")
    suspend fun deleteByRecordIds(recordIds: Set<Identifier<EncryptedFHIRRRecord>>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateProxies(proxies: List<DataProxyForMHealthRecord>)

    @Query("SELECT * FROM data_proxy_for_mhealth_record_table WHERE data_group_id = :readDataGroupId")
    suspend fun getProxies(readDataGroupId: Identifier<ReadDataGroup>): List<DataProxyForMHealthRecord>

    @Delete
    suspend fun deleteProxies(proxies: List<DataProxyForMHealthRecord>)

    @Query("SELECT record_id as recordId, data_group_id as readDataGroupId FROM data_proxy_for_mhealth_record_table WHERE record_id IN (:recordIds)")
    suspend fun getReadDataGroupIdsByRecordIds(recordIds: Set<Identifier<EncryptedFHIRRRecord>>): List<RecordIdWithReadDataGroupId>
}
