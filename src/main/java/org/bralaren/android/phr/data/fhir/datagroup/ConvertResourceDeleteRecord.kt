package org.bralaren.android.phr.data.fhir.datagroup

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord

/** Helper function for convertResource() - deletes the record with the given id and returns the result. */
internal suspend fun DefaultDataGroupRepository.convertResourceDeleteRecord(
    identifier: Identifier<EncryptedFHIRRRecord>
) = dataSource.deleteRecordById(identifier)
