/*
 * Room row for a sync run, matching DataSyncStatus field for field except that the keyset is kept
 * as bytes rather than as a KeysetHandle. user_id, provider_id and state are indexed for the DAO's
 * lookups, and the DAO compares state as text against constant names.
 */
package org.bralaren.android.phr.data.log.datasync

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.user.User

@Entity(tableName = "data_sync_status_table")
data class EncryptedDataSyncStatus (
    @ColumnInfo(name = "identifier")
    @PrimaryKey
    val identifier: Identifier<DataSyncStatus>,
    @ColumnInfo(name = "provider_id", index = true)
    val providerId: Identifier<DataProvider>,
    @ColumnInfo(name = "user_id", index = true)
    val userId: Identifier<User>,
    @ColumnInfo(name = "start_time")
    val startTime: Date,
    @ColumnInfo(name = "modified_time")
    val modifiedTime: Date,
    @ColumnInfo(name = "last_sync_time")
    val lastSyncTime: Date?,
    @ColumnInfo(name = "state", index = true)
    val state: DataSyncStatus.Status,
    @ColumnInfo(name = "encrypted_keyset_handle")
    val encryptedKeysetHandle: ByteArray
)
