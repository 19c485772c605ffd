/*
 * A Room entity holding the date of the last full successful data sync for one user and data
 * provider pair. The composite primary key allows only one row per pair. Both foreign keys
 * cascade, so deleting the user or the provider also deletes its rows.
 */
package org.bralaren.android.phr.data.log.datasync

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import java.util.Date
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.user.User

@Entity(
    primaryKeys = ["data_provider_id", "user_id"],
    tableName = "last_full_successful_data_sync_date_table",
    foreignKeys = [
        ForeignKey(
            entity = DataProvider::class,
            parentColumns = ["identifier"],
            childColumns = ["data_provider_id"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = User::class,
            parentColumns = ["identifier"],
            childColumns = ["user_id"],
            onDelete = ForeignKey.CASCADE
        )
    ]
)
/**
 * The field order differs from the key order, which is data_provider_id and then user_id.
 */
data class LastFullSuccessfulDataSyncDate(
    @ColumnInfo(name = "user_id")
    val userId: Identifier<User>,

    @ColumnInfo(name = "data_provider_id")
    val dataProviderId: Identifier<DataProvider>,

    @ColumnInfo(name = "sync_date")
    val syncDate: Date
)
