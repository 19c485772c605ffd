/*
 * Room entity for one logged data query request: the user, app and connection behind it, the
 * access token and encrypted query stored as raw bytes, and its expiry and creation times.
 */
package org.bralaren.android.phr.data.log.dataquery

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.data.user.User

/**
 * The identifier is the primary key, so inserting a second log with the same one fails. The user,
 * app and connection columns are indexed.
 */
@Entity(tableName = "data_query_request_log_table")
data class DataQueryRequestLog(

    @PrimaryKey
    @ColumnInfo(name = "identifier")
    val identifier: Identifier<DataQueryRequestLog>,

    @ColumnInfo(name = "access_token")
    val accessToken: ByteArray,

    @ColumnInfo(name = "app_id", index = true)
    val appId: String,

    @ColumnInfo(name = "user_id", index = true)
    val userId: Identifier<User>,

    @ColumnInfo(name = "connection_id", index = true)
    val connectionId: Identifier<Connection>,

    @ColumnInfo(name = "enc_query")
    val encQuery: ByteArray,

    @ColumnInfo(name = "expiration")
    val expiration: Date,

    @ColumnInfo(name = "create_date")
    val createDate: Date,

)
