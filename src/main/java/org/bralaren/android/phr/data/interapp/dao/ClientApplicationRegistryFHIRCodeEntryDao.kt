/*
 * Room data access for FHIR code registry entries: a lookup by a set of identifiers, and a bulk
 * insert that overwrites existing rows on conflict.
 */
package org.bralaren.android.phr.data.interapp.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.bralaren.android.phr.data.interapp.models.ClientApplicationRegistryFHIRCodeEntry

@Dao
internal interface ClientApplicationRegistryFHIRCodeEntryDao {
    /**
     * Identifiers with no matching row are simply absent from the result.
     */
    @Query("SELECT * FROM client_application_registry_fhir_code_entry_table WHERE identifier IN (:identifiers)")
    suspend fun findByIdentifiers(identifiers: Set<String>): List<ClientApplicationRegistryFHIRCodeEntry>
    /**
     * REPLACE also covers clashes on the unique system and code index, removing the older
     * conflicting row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(codeEntries: List<ClientApplicationRegistryFHIRCodeEntry>)
}
