/*
 * Declares the storage contract for a user's FHIR records from a data provider, with insertion
 * done in two phases. A caller first asks for an insertion plan for each resource through
 * planInsertion, or for each verifiable credential through planVCInsertion. It then hands the
 * collected plans to insertPlans or insertVCPlans, together with a suspend block and a
 * ReadDataGroupState. The sealed plan types carry the planning result into the insert calls. A
 * plan may say the record is readable, unreadable, or needs no insertion at all.
 */
package org.bralaren.android.phr.data.fhir.datastore

import java.util.Date
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.ResourceWithDataAndDigest
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRecordWithProxies
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecordWithProxies
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredentialWithProxies
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupState
import org.bralaren.android.phr.data.fhir.datagroup.models.ResourceInsertionError
import org.bralaren.android.phr.data.fhir.datagroup.models.VCDataWithDigest
import org.bralaren.android.phr.data.user.User

interface FHIRRecordsDataStoreRepository {
    suspend fun deleteRecords(providerId: Identifier<DataProvider>, userId: Identifier<User>)
    suspend fun needsInsertion(resource: ResourceWithDataAndDigest, providerId: Identifier<DataProvider>, userId: Identifier<User>, recordType: FHIRRecordType, date: Date): Boolean
    /**
     * The update and isPassive flags travel with the planning call, so the returned plan already
     * reflects them by the time insertPlans receives it.
     */
    suspend fun planInsertion(resource: ResourceWithDataAndDigest, recordType: FHIRRecordType, date: Date, provider: DataProvider, userId: Identifier<User>, update: Boolean, isPassive: Boolean): InsertionPlan
    fun toInsertionError(e: Exception): ResourceInsertionError
    suspend fun planVCInsertion(vc: VCDataWithDigest, providerId: Identifier<DataProvider>?,
                                userId: Identifier<User>, date: Date, isPassive: Boolean): VCInsertionPlan
    suspend fun updateRecord(recordId: Identifier<EncryptedFHIRRRecord>, resource: IBaseResource,
                             provider: DataProvider, isPassive: Boolean): Identifier<EncryptedFHIRRRecord>

    /**
     * Exactly one variant describes each planned resource, so a `when` over InsertionPlan must
     * handle readable, unreadable and not-needed cases.
     */
    sealed class InsertionPlan {
        data class Readable(val encryptedRecordWithProxies: EncryptedFHIRRecordWithProxies): InsertionPlan()
        data class Unreadable(val unreadableRecordWithProxies: EncryptedUnreadableFHIRRecordWithProxies): InsertionPlan()
        // A singleton is enough here because a skipped resource carries no payload.
        object InsertionNotNeeded: InsertionPlan()
    }

    /**
     * This is the credential counterpart of InsertionPlan, with only an insert case and a skip
     * case.
     */
    sealed class VCInsertionPlan {
        data class Insert(val encryptedVCWithProxies: EncryptedVerifiableCredentialWithProxies): VCInsertionPlan()
        object InsertionNotNeeded: VCInsertionPlan()
    }

    /**
     * Takes a whole list of plans at once, so a single call can include skipped entries alongside
     * real inserts.
     */
    suspend fun insertPlans(plans: List<InsertionPlan>, block: suspend () -> Unit,
                            readState: ReadDataGroupState,)

    suspend fun insertVCPlans(plans: List<VCInsertionPlan>, block: suspend () -> Unit, readState: ReadDataGroupState)
}
