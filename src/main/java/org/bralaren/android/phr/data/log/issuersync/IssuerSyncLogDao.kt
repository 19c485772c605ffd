package org.bralaren.android.phr.data.log.issuersync

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Interface for database access on the issuer sync logs table.
 *
 * @see LogStatus
 * @see IssuerSyncLog
 */
@Dao
interface IssuerSyncLogDao {

    /**
     * @param issuerLog one IssuerSyncLog to insert as record
     *
     * @see IssuerSyncLog
     * @see OnConflictStrategy
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(issuerLog: IssuerSyncLog)

    /**
     * @param statusString string as type of LogStatus.
     *
     * @see LogStatus
     */
    @Query("select * from issuer_sync_log where status = :statusString order by time desc limit 1")
    suspend fun findByStatus(statusString: String): IssuerSyncLog?

}
