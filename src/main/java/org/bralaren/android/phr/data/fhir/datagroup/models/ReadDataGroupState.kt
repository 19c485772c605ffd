package org.bralaren.android.phr.data.fhir.datagroup.models

import java.util.Date
import org.bralaren.android.phr.data.Identifier

/**
 * The updated-at timestamps of read data groups
 */
data class ReadDataGroupState(
    val updatedAtTimestamps: Map<Identifier<ReadDataGroup>, Date>
)
