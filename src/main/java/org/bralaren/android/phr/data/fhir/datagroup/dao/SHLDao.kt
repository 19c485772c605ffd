/*
 * Declares Room queries over encrypted_shl_table and data_proxy_for_shl, where each proxy row ties
 * an SHL to a read data group for a user. Suspend methods run one-off writes and reads, while the
 * Flow queries emit again whenever their table changes.
 */
package org.bralaren.android.phr.data.fhir.datagroup.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForEncryptedSHL
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedSHL
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedSHLWithProxy
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.user.User

/**
 * Encrypted SMART Health Links and their per-read-group proxies. SHLDao_Impl is its Room
 * implementation.
 */
@Dao
interface SHLDao {

    /**
     * REPLACE overwrites a row that clashes on its key, so storing an SHL again updates it and its
     * proxies.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEncryptedShlWithProxies(
        encryptedShl: EncryptedSHL,
        dataProxies: List<DataProxyForEncryptedSHL>,
    )

    /**
     * `is` also matches NULL; an empty id list deletes nothing.
     */
    @Query("DELETE FROM encrypted_shl_table WHERE identifier in (:shlIds) AND user_id is :userId")
    suspend fun deleteEncryptedShls(shlIds: List<Identifier<EncryptedSHL>>, userId: Identifier<User>)

    /**
     * Oldest issued_time comes first; ids with no row are left out.
     */
    @Query("SELECT * FROM encrypted_shl_table WHERE identifier in (:shlIds) AND user_id is :userId ORDER BY issued_time ASC")
    suspend fun getEncryptedShls(shlIds: Set<Identifier<EncryptedSHL>>, userId: Identifier<User>): List<EncryptedSHL>

    @Transaction
    @Query("SELECT * FROM data_proxy_for_shl WHERE data_group_id is :readDataGroupId AND shl_id is :shlId AND user_id is :userId LIMIT 1")
    suspend fun getDataProxyWithEncryptedShl(
        readDataGroupId: Identifier<ReadDataGroup>,
        shlId: Identifier<EncryptedSHL>,
        userId: Identifier<User>,
    ): EncryptedSHLWithProxy?

    @Query("SELECT shl_id FROM data_proxy_for_shl WHERE data_group_id is :readDataGroupId")
    fun getSharedDataGroupIds(readDataGroupId: Identifier<ReadDataGroup>): Flow<List<String>>

    /**
     * Only proxies whose shl_type is in the given set are returned.
     */
    @Query("SELECT shl_id FROM data_proxy_for_shl WHERE shl_type in (:shlTypes) AND data_group_id is :readDataGroupId")
    fun getShlIdsByType(readDataGroupId: Identifier<ReadDataGroup>, shlTypes: Set<String>): Flow<List<String>>
}
