package org.bralaren.android.phr.data.fhir.datagroup.models

import org.bralaren.android.phr.data.Identifier

/**
 * A record id paired with the id of its read data group
 */
data class RecordIdWithReadDataGroupId(
    val recordId: Identifier<EncryptedFHIRRRecord>,
    val readDataGroupId: Identifier<ReadDataGroup>
)
