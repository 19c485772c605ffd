/*
 * Describes one record change: its UUID, upsert or deletion, and date; all fields nullable.
 */
package org.bralaren.android.common.interapp.dataquery.response

import java.util.Date
import java.util.UUID

data class RecordUpdateQueryResult(
    var CHRecordId: UUID?,
    var updateType: UpdateType?,
    var date: Date?
) : DataQueryResult {

    enum class UpdateType {
        UPDATE_OR_INSERT,
        DELETION
    }
}
