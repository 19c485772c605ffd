/*
 * Room query result going the other way: one embedded proxy plus the encrypted record whose
 * identifier equals the proxy's mhealth_record_id.
 */
package org.bralaren.android.phr.data.mhealth.models

import androidx.room.Embedded
import androidx.room.Relation

data class EncryptedMHealthRecordWithProxy(
    @Embedded
    val proxy: DataProxyForMHealthRecord,
    @Relation(parentColumn = "mhealth_record_id", entityColumn = "identifier")
    val encryptedMHealthRecord: EncryptedMHealthRecord,
)
