/*
 * Mutable summary of a user's FHIR records from one provider: fetch time, record types held in one
 * string, and the total count.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import org.bralaren.android.phr.data.Identifier
import java.util.Date

data class GroupedFhirRecord(
    var userId: Identifier,
    var providerId: Identifier,
    var fetchedTime: Date,
    var fhirRecordTypes: String,
    var totalRecordCount: Int
)
