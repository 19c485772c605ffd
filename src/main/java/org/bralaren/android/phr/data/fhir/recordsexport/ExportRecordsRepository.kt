/*
 * Contract for exporting named byte records for a user, reading the stored bytes back by user, and
 * clearing stored exports.
 */
package org.bralaren.android.phr.data.fhir.recordsexport

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

interface ExportRecordsRepository {
  fun exportRecords(userIdentifier: Identifier<User>, records: List<Pair<String, ByteArray>>)
  fun clear()
  fun getExportedRecords(userIdentifier: Identifier<User>): ByteArray?
}
