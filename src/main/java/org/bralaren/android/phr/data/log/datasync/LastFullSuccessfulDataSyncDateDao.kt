/*
 * Reads and writes the last full sync date for one data provider and user pair.
 */
package org.bralaren.android.phr.data.log.datasync

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.user.User

@Dao
interface LastFullSuccessfulDataSyncDateDao {
    /**
     * Returns null when no date has been recorded for the pair. Upsert inserts the first row and
     * then overwrites sync_date in place, which keeps one row per pair.
     */
    @Query("SELECT * FROM last_full_successful_data_sync_date_table WHERE data_provider_id = :dataProviderIdentifier AND user_id = :userIdentifier")
    suspend fun findByDataProviderAndUser(
        dataProviderIdentifier: Identifier<DataProvider>,
        userIdentifier: Identifier<User>
    ): LastFullSuccessfulDataSyncDate?

    @Upsert
    suspend fun upsert(lastFullSuccessfulDataSyncDate: LastFullSuccessfulDataSyncDate)
}
