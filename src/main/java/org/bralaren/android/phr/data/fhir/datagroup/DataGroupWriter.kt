/*
 * Writes records, unreadable records, credentials and resources for a single write data group that
 * the writer already holds. For this reason no method here takes a group parameter. The write...
 * methods mirror DataGroupRepository's compute and convert methods, with isContained and
 * isEnteredInError flags where the repository takes replaceExisting or forceInsert. As in the
 * repository, each single-item method returns a value that writeRecords or writeCredentials later
 * stores in a batch together with a ReadDataGroupState. DataGroupWriterFactory creates the
 * implementation bound to a loaded WriteDataGroup.
 */
package org.bralaren.android.phr.data.fhir.datagroup

import java.util.Date

import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRecordWithProxies
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecordWithProxies
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredentialWithProxies
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupState
import org.bralaren.android.phr.data.fhir.datagroup.models.VCDataWithDigest
import org.bralaren.android.phr.data.user.User

/**
 * Every member is suspend, so each call needs a coroutine.
 */
interface DataGroupWriter {
    /**
     * Same inputs as DataGroupRepository.computeDataForUnreadableInsert, without the group.
     */
    suspend fun writeUnreadableRecord(
        resource: ResourceWithDataAndDigest,
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>,
        recordType: FHIRRecordType,
        date: Date,
        reason: EncryptedUnreadableFHIRRecord.UnreadableReason,
        isContained: Boolean,
        isEnteredInError: Boolean
    ): EncryptedUnreadableFHIRRecordWithProxies

    /**
     * Same inputs as DataGroupRepository.computeDataForInsert, without the group.
     */
    suspend fun writeRecord(
        resource: ResourceWithDataAndDigest,
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>,
        recordType: FHIRRecordType,
        date: Date,
        isContained: Boolean,
        isEnteredInError: Boolean
    ): EncryptedFHIRRecordWithProxies

    /**
     * The provider is nullable here, as in computeDataForVCInsert, while the record methods above
     * require one.
     */
    suspend fun writeCredential(
        credential: VCDataWithDigest,
        providerId: Identifier<DataProvider>?,
        userId: Identifier<User>,
        date: Date,
        isContained: Boolean
    ): EncryptedVerifiableCredentialWithProxies

    /**
     * Returns a record identifier of the same type it takes; isContained is the only flag.
     */
    suspend fun writeResource(
        recordId: Identifier<EncryptedFHIRRRecord>,
        resource: IBaseResource,
        recordType: FHIRRecordType,
        isContained: Boolean
    ): Identifier<EncryptedFHIRRRecord>

    /**
     * Takes the outputs of writeRecord and writeUnreadableRecord as two separate lists.
     */
    suspend fun writeRecords(
        records: List<EncryptedFHIRRecordWithProxies>,
        unreadableRecords: List<EncryptedUnreadableFHIRRecordWithProxies>,
        callback: suspend () -> Unit,
        state: ReadDataGroupState
    )
    /**
     * Takes the outputs of writeCredential; the callback and state play the same roles as in
     * writeRecords.
     */
    suspend fun writeCredentials(
        credentials: List<EncryptedVerifiableCredentialWithProxies>,
        callback: suspend () -> Unit,
        state: ReadDataGroupState
    )
}
