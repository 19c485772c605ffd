/*
 * Room DAO that bulk-inserts sites and observes one stored site by its identifier.
 */
package org.bralaren.android.phr.data.dataprovider

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier

@Dao
interface SiteDao {

    /**
     * Rows that conflict with an existing key are skipped, keeping the stored copy.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertSites(sites: List<Site>)

    @Query("SELECT * FROM site_table WHERE identifier=:identifier")
    fun observeSite(identifier: Identifier<Site>): Flow<Site?>
}
