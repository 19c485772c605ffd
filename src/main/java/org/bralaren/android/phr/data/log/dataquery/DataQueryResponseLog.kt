/*
 * Room entity that logs one response to a query request, linked to that request through
 * request_identifier and stamped with its creation date.
 */
package org.bralaren.android.phr.data.log.dataquery

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import java.util.Date
import org.bralaren.android.phr.data.Identifier

@Entity(
    tableName = "data_query_response_log_table",
    foreignKeys = [ForeignKey(
        entity = DataQueryRequestLog::class,
        parentColumns = ["identifier"],
        childColumns = ["request_identifier"],
        onDelete = ForeignKey.RESTRICT
    )]
)
data class DataQueryResponseLog(
    @ColumnInfo(name = "identifier")
    @PrimaryKey
    val identifier: Identifier<DataQueryResponseLog>,
    @ColumnInfo(name = "request_identifier", index = true)
    val requestIdentifier: Identifier<DataQueryRequestLog>,
    @ColumnInfo(name = "create_date")
    val createDate: Date
)
