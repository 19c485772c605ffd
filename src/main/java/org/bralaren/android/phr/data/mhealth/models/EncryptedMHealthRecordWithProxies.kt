/*
 * Room query result pairing one embedded encrypted record with every DataProxyForMHealthRecord
 * whose mhealth_record_id equals its identifier; the list is empty when none match.
 */
package org.bralaren.android.phr.data.mhealth.models

import androidx.room.Embedded
import androidx.room.Relation

data class EncryptedMHealthRecordWithProxies(
    @Embedded
    val encryptedMHealthRecord: EncryptedMHealthRecord,
    @Relation(parentColumn = "identifier", entityColumn = "mhealth_record_id")
    val proxies: List<DataProxyForMHealthRecord>
)
