package org.bralaren.android.phr.data.fhir.datagroup

import java.util.Date
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.common.util.CryptoProvider
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.data.fhir.datagroup.datasource.DataGroupDataSource
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.RecordIdWithReadDataGroupId
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup
import org.bralaren.android.phr.data.fhir.util.getSummaryEpochDay
import org.bralaren.android.phr.data.fhir.util.isEnteredInError
import org.bralaren.android.phr.data.user.User

class DefaultDataGroupRepository(
    private val dataSource: DataGroupDataSource,
    private val fhirContextFactory: FHIRContextFactory,
    private val cryptoProvider: CryptoProvider
) : DataGroupRepository {

    /**
     * Inserts the resource of [digest] for [group] together with proxies for the read groups
     * that match its record type, provider, date, hashed codes, summary epoch day and
     * entered-in-error state, then stages the resulting update events.
     *
     * Throws [DataGroupException.InsertionNotNeeded] if the record does not need to be inserted
     * and [DataGroupException.NoSynchronizedTime] if no synchronized time is available.
     *
     * @return the identifier of the inserted record
     */
    override suspend fun insertResource(
        group: WriteDataGroup,
        digest: ResourceWithDataAndDigest,
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>,
        type: FHIRRecordType,
        date: Date,
        allowUnreadableResources: Boolean,
        skipInsertionCheck: Boolean,
        insertProxyFunction: suspend (Identifier<EncryptedFHIRRRecord>) -> Unit
    ): Identifier<EncryptedFHIRRRecord> {
        // Runs before any key, identifier or data-source lookup.
        checkHasRootReadGroup()
        // The same key hashes the codes and builds the proxies, so both stay consistent.
        val hashingKey = getHashingKey()

        val summaryEpochDay = digest.resource.getSummaryEpochDay()
        // The record type is rejected before any read groups are fetched or anything is written.
        group.ensureRecordTypeAllowed(type)

        //create a unique record identifier
        val recordIdentifier = createRecordIdentifier(digest.resource, providerId, userId, type, digest.resource.structureFhirVersionEnum)
        // Hashed codes depend on the record identifier, so this must follow its creation. They
        // feed both the read-group matching and the proxies.
        val hashedCodes = createHashedCodes(digest.resource, recordIdentifier, hashingKey)

        //first get all the read groups and validate
        val readDataGroups = fetchReadDataGroups(
            ownerUserId = userId,
            recordProviderId = providerId,
            recordType = type,
            recordDate = date,
            permittedStatesFilter = setOf(
                ReadDataGroup.State.active,
                ReadDataGroup.State.pending
            ),
            hashedCodes = hashedCodes,
            summaryEpochDay = summaryEpochDay,
            enteredInError = digest.resource.isEnteredInError()
        )
        // Validation runs before the insertion check, so unsuitable read groups fail the call even
        // for a record that is already stored.
        validateReadGroups(readDataGroups)

        //now check to see if already inserted
        val needsInsertion = skipInsertionCheck || resourceNeedsInsertion(recordIdentifier, digest, providerId, userId, type, date)
        // With skipInsertionCheck set, resourceNeedsInsertion is never called.
        if(!needsInsertion) {
            throw DataGroupException.InsertionNotNeeded()
        }

        //get sync time for record
        val updateDate = SynchronizedTime.now()
            ?: throw DataGroupException.NoSynchronizedTime()

        val recordWithProxies = computeEncryptedFHIRRecordWithProxies(
            recordId = recordIdentifier,
            group = group,
            readGroups = readDataGroups,
            digest = digest,
            providerId = providerId,
            userId = userId,
            type = type,
            date = date,
            hashingKey = hashingKey,
            allowUnreadableResources = allowUnreadableResources,
            summaryEpochDay = summaryEpochDay,
            hashedCodes = hashedCodes
        )

        //fetch the update events that will be staged if there are any new proxy rows inserted
        val existingRecordIds = dataSource.getRecordIdsWithReadDataGroupIds(
            setOf(recordWithProxies.encryptedFHIRRRecord.identifier)
        ).toSet()
        // Existing pairs are read before the save, so only proxy rows not yet stored should yield
        // update events, stamped with the synchronized time rather than the device clock.
        val updateEvents = computeUpdateEvents(
            existingRecordIds = existingRecordIds,
            newProxyRows = recordWithProxies.proxies.map { RecordIdWithReadDataGroupId(it.recordIdentifier, it.dataGroupId) }.toSet(),
            date = updateDate
        )

        // The record, its proxies and the update events go to the data source in one call,
        // together with insertProxyFunction.
        dataSource.saveRecordWithProxies(recordWithProxies, updateEvents, insertProxyFunction)
        return recordWithProxies.encryptedFHIRRRecord.identifier
    }

}
