/*
 * Room DAO for encrypted verifiable credentials, their proxy rows in data_proxy_for_vc, which link
 * each credential to a read data group, and their type rows. One insert writes credentials,
 * proxies and types together. Reads fetch credentials by id, fetch one credential through its
 * proxy for a group, or stream the credential ids linked to a group.
 */
package org.bralaren.android.phr.data.fhir.datagroup.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForEncryptedVerifiableCredential
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredentialType
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredentialWithProxy
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.user.User

@Dao
interface VerifiableCredentialDao {

    /**
     * Room inserts all three lists in one transaction; conflicting rows are replaced, not
     * rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCredentials(
        credentials: List<EncryptedVerifiableCredential>,
        proxies: List<DataProxyForEncryptedVerifiableCredential>,
        types: List<EncryptedVerifiableCredentialType>,
    )

    @Query("SELECT * FROM data_proxy_for_vc WHERE data_group_id is :readDataGroupId AND vc_id is :vcID LIMIT 1")
    @Transaction
    suspend fun getCredentialAndProxy(
        readDataGroupId: Identifier<ReadDataGroup>,
        vcID: Identifier<EncryptedVerifiableCredential>
    ): EncryptedVerifiableCredentialWithProxy?

    @Query("SELECT COUNT(*) > 0 FROM encrypted_verifiable_credential_table WHERE identifier is :vcID AND user_id is :userIdentifier LIMIT 1")
    suspend fun hasCredential(
        vcID: Identifier<EncryptedVerifiableCredential>,
        userIdentifier: Identifier<User>,
    ):  Boolean

    /**
     * Oldest fetched_time first; identifiers with no row are simply absent from the list.
     */
    @Query("SELECT * FROM encrypted_verifiable_credential_table WHERE identifier in (:identifiers) ORDER BY fetched_time ASC")
    suspend fun getCredentialsByIdentifiers(identifiers: Set<Identifier<EncryptedVerifiableCredential>>): List<EncryptedVerifiableCredential>

    /**
     * Their proxies go with them through the foreign key's cascade.
     */
    @Query("DELETE FROM encrypted_verifiable_credential_table WHERE identifier in (:identifiers) AND user_id is :userId")
    suspend fun deleteCredentials(identifiers: List<Identifier<EncryptedVerifiableCredential>>, userId: Identifier<User>)

    /**
     * Room re-runs the query and emits a fresh full list whenever data_proxy_for_vc changes.
     */
    @Query("SELECT vc_id FROM data_proxy_for_vc WHERE data_group_id is :readDataGroupId")
    fun observeCredentialIds(
        readDataGroupId: Identifier<ReadDataGroup>,
    ): Flow<List<String>>
}
