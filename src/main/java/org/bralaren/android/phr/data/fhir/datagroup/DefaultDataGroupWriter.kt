/*
 * Binds one write data group to a DataGroupRepository so that callers can write FHIR records,
 * unreadable records, converted resources and verifiable credentials without naming the group.
 * Each method forwards its arguments unchanged to one repository call and adds the stored
 * writeDataGroup as the first argument. The batch writers have block bodies and return Unit. The
 * single-item writers use expression bodies, so each returns whatever its repository call returns.
 * The writer holds no state of its own, so any required call order comes from the repository.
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
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup
import org.bralaren.android.phr.data.user.User

/** Default [DataGroupWriter] that writes into one write data group through the repository. */
class DefaultDataGroupWriter(
    private val writeDataGroup: WriteDataGroup,
    private val dataGroupRepository: DataGroupRepository
) : DataGroupWriter {

    /**
     * The deleteResources callback is only passed on to insertRecords, which decides whether and
     * when to run it. This writer never invokes it.
     */
    override suspend fun writeRecords(
        records: List<EncryptedFHIRRecordWithProxies>,
        unreadableRecords: List<EncryptedUnreadableFHIRRecordWithProxies>,
        deleteResources: suspend () -> Unit,
        readDataGroupAndIdentifiers: ReadDataGroupState
    ) {
        // The block body drops any result from insertRecords, so callers get Unit here, unlike the
        // single-record writers below.
        dataGroupRepository.insertRecords(
            writeDataGroup,
            records,
            unreadableRecords,
            deleteResources,
            readDataGroupAndIdentifiers
        )
    }

    /**
     * Hands oldID and newResource to convertResource. The return type is inferred from that call,
     * so changing the repository signature changes this method's result too.
     */
    override suspend fun writeResource(
        oldID: Identifier<EncryptedFHIRRRecord>,
        newResource: IBaseResource,
        resourceType: FHIRRecordType,
        shouldCompress: Boolean
    ) = dataGroupRepository.convertResource(
        writeDataGroup, oldID, newResource, resourceType, shouldCompress
    )

    override suspend fun writeCredentials(
        records: List<EncryptedVerifiableCredentialWithProxies>,
        deleteCredentials: suspend () -> Unit,
        readDataGroupAndIdentifiers: ReadDataGroupState
    ) {
        // This is the credential version of writeRecords: deleteCredentials goes to the repository
        // uncalled, and the result is dropped.
        dataGroupRepository.insertVerifiableCredentials(
                writeDataGroup, records, deleteCredentials, readDataGroupAndIdentifiers
        )
    }

    /**
     * dataProviderIdentifier is nullable here, unlike in writeRecord and writeUnreadableRecord,
     * and the null is forwarded unchanged.
     */
    override suspend fun writeCredential(
        resourceWithData: VCDataWithDigest,
        dataProviderIdentifier: Identifier<DataProvider>?,
        userIdentifier: Identifier<User>,
        creationDate: Date,
        isCompressed: Boolean
    ) = dataGroupRepository.computeDataForVCInsert(
        writeDataGroup,
        resourceWithData,
        dataProviderIdentifier,
        userIdentifier,
        creationDate,
        isCompressed
    )

    /**
     * The arguments are positional, so they must keep computeDataForInsert's parameter order.
     * Swapping isCompressed and isOriginal would still compile and silently mix up the two Boolean
     * flags.
     */
    override suspend fun writeRecord(
        resourceWithData: ResourceWithDataAndDigest,
        dataProviderIdentifier: Identifier<DataProvider>,
        userIdentifier: Identifier<User>,
        resourceType: FHIRRecordType,
        creationDate: Date,
        isCompressed: Boolean,
        isOriginal: Boolean
    ) = dataGroupRepository.computeDataForInsert(
        writeDataGroup,
        resourceWithData,
        dataProviderIdentifier,
        userIdentifier,
        resourceType,
        creationDate,
        isCompressed,
        isOriginal
    )

    /**
     * unreadableReason comes between creationDate and the two Boolean flags, matching the order of
     * computeDataForUnreadableInsert's parameters.
     */
    override suspend fun writeUnreadableRecord(
        unreadableResourceWithData: ResourceWithDataAndDigest,
        dataProviderIdentifier: Identifier<DataProvider>,
        userIdentifier: Identifier<User>,
        resourceType: FHIRRecordType,
        creationDate: Date,
        unreadableReason: EncryptedUnreadableFHIRRecord.UnreadableReason,
        isCompressed: Boolean,
        isOriginal: Boolean
    ) = dataGroupRepository.computeDataForUnreadableInsert(
        writeDataGroup,
        unreadableResourceWithData,
        dataProviderIdentifier,
        userIdentifier,
        resourceType,
        creationDate,
        unreadableReason,
        isCompressed,
        isOriginal
    )
}
