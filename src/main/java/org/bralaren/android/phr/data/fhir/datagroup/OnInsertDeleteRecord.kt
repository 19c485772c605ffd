package org.bralaren.android.phr.data.fhir.datagroup

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord

/**
 * Insert callback used by convertResource() - deletes the record with the given id.
 */
internal suspend fun DefaultDataGroupRepository.onInsertDeleteRecord(
    identifier: Identifier<EncryptedFHIRRRecord>
) {
    // Returns Unit and drops the delete's result, unlike convertResourceDeleteRecord, which
    // returns it.
    dataSource.deleteRecordById(identifier)
}
