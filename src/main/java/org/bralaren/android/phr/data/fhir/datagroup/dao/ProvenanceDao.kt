/*
 * Room data-access interface with suspending insert and delete operations for Identifier values,
 * callable only from coroutines.
 */
package org.bralaren.android.phr.data.fhir.datagroup.dao

import androidx.room.Dao
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord

@Dao
interface ProvenanceDao {

    suspend fun insertIdentifier(identifier: Identifier<EncryptedFHIRRRecord>)

    suspend fun deleteIdentifier(identifier: Identifier<EncryptedFHIRRRecord>)

}
