/*
 * Pairs a record proxy with every hashed-code row whose record_id equals the proxy's record_id,
 * loaded by Room as a relation.
 */
package org.bralaren.android.phr.data.fhir.datagroup.models

import androidx.room.Embedded
import androidx.room.Relation

data class DataProxyForFHIRRecordWithHashedCodes(
    @Embedded val proxy: DataProxyForFHIRRecord,

    @Relation(
        parentColumn = "record_id",
        entityColumn = "record_id",
        entity = EncryptedFHIRRecordHashedCode::class
    )
    val codes: List<EncryptedFHIRRecordHashedCode>
)
