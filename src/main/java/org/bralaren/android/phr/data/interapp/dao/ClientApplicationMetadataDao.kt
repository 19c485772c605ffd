/*
 * Room DAO that stores client application metadata and reads it back by app id, either one row for
 * a single app or rows for a set of app ids ordered by create_date.
 */
package org.bralaren.android.phr.data.interapp.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.bralaren.android.phr.data.interapp.models.ClientApplicationMetadata

@Dao
interface ClientApplicationMetadataDao {
    /**
     * REPLACE overwrites a conflicting stored row instead of throwing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMetadata(metadata: ClientApplicationMetadata)

    /**
     * Returns null when nothing is stored for appId, and LIMIT 1 returns a single row.
     */
    @Query("SELECT * FROM client_application_metadata_table WHERE app_id = :appId LIMIT 1")
    suspend fun findByAppId(appId: String): ClientApplicationMetadata?

    @Query("SELECT * FROM client_application_metadata_table WHERE app_id IN (:appIds) ORDER BY create_date ASC")
    suspend fun findByAppIds(appIds: Set<String>): List<ClientApplicationMetadata>
}
