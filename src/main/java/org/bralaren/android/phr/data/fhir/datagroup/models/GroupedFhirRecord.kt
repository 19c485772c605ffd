/*
 * Mutable summary of a user's FHIR records from one provider: fetch time, record types held in one
 * string, and the total count.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.dataprovider.DataProvider
import java.util.Date

data class GroupedFhirRecord(
    var userId: Identifier<User>,
    var providerId: Identifier<DataProvider>,
    var fetchedTime: Date,
    var fhirRecordTypes: String,
    var totalRecordCount: Int
)
