package org.bralaren.android.phr.data.fhir.datagroup

import java.util.Date
import kotlinx.coroutines.flow.Flow
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.common.util.CryptoProvider
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.FHIRContextFactory
import org.bralaren.android.phr.data.fhir.datagroup.datasource.DataGroupDataSource
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRecordWithProxies
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredentialWithProxies
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.VCDataWithDigest
import org.bralaren.android.phr.data.fhir.datagroup.models.WriteDataGroup
import org.bralaren.android.phr.data.fhir.util.getSummaryEpochDay
import org.bralaren.android.phr.data.fhir.util.isEnteredInError
import org.bralaren.android.phr.data.user.User
import timber.log.Timber

class DefaultDataGroupRepository(
	private val dataSource: DataGroupDataSource,
	private val fhirContextFactory: FHIRContextFactory,
	private val cryptoProvider: CryptoProvider
) : DataGroupRepository {

	override suspend fun computeDataForInsert(
		writeDataGroup: WriteDataGroup,
		resourceWithDataAndDigest: ResourceWithDataAndDigest,
		dataProviderId: Identifier<DataProvider>,
		userId: Identifier<User>,
		recordType: FHIRRecordType,
		date: Date,
		replaceExisting: Boolean,
		forceInsert: Boolean
	): EncryptedFHIRRecordWithProxies {
		checkHasRootReadGroup()
		// The summary day feeds both read-group selection and the encrypted record.
		val encryptionSummaryDay = resourceWithDataAndDigest.resource.getSummaryEpochDay()
		writeDataGroup.ensureRecordTypeAllowed(recordType)
		val recordId = computeRecordIdentifier(
			resourceWithDataAndDigest.resource,
			dataProviderId,
			userId,
			recordType,
			resourceWithDataAndDigest.resource.structureFhirVersionEnum
		)
		// The hashed codes and the encrypted record are both built with this one salt, so they
		// must share it.
		val salt = generateSalt()

		val hashedCodes = createHashedCodes(resourceWithDataAndDigest.resource, recordId, salt)
		// Pending groups are included alongside active ones.
		val readGroups =
			findReadGroupsForRecord(
				userId,
				dataProviderId,
				recordType,
				date,
				setOf(ReadDataGroup.State.active, ReadDataGroup.State.pending),
				hashedCodes,
				encryptionSummaryDay,
				isEnteredInError = resourceWithDataAndDigest.resource.isEnteredInError()
			)
		validateReadGroups(readGroups)

		val insertionNeeded =
			resourceNeedsInsertion(recordId, resourceWithDataAndDigest, dataProviderId, userId, recordType, date)
		// Forced inserts skip this check, but read-group selection and validation above still run,
		// so a forced insert can still fail there.
		if (!insertionNeeded && !forceInsert) throw DataGroupException.InsertionNotNeeded()
		return computeEncryptedFHIRRecordWithProxies(
			recordId,
			writeDataGroup,
			readGroups,
			resourceWithDataAndDigest,
			dataProviderId,
			userId,
			recordType,
			date,
			salt,
			replaceExisting,
			encryptionSummaryDay,
			hashedCodes
		)
	}

	override fun observeRecordProxies(
		readDataGroup: ReadDataGroup,
		recordIds: Set<Identifier<EncryptedFHIRRRecord>>
	): Flow<List<DataProxyForFHIRRecord>> {
		return dataSource.observeProxiesForRecords(readDataGroup.identifier, recordIds)
	}

	override suspend fun computeDataForVCInsert(
		writeDataGroup: WriteDataGroup,
		vcData: VCDataWithDigest,
		dataProviderId: Identifier<DataProvider>,
		userId: Identifier<User>,
		date: Date,
		forceInsert: Boolean
	): EncryptedVerifiableCredentialWithProxies {
		checkHasRootReadGroup()
		val vcId = identifierFromDigest(vcData.vcDigest)
		Timber.d("computing vc insert for $vcId")
		// With forceInsert set, vcNeedsInsertion is never called; unlike the FHIR path, this check
		// runs before any read-group lookup.
		val insertionNeeded = forceInsert || vcNeedsInsertion(vcData, userId)
		if (!insertionNeeded) throw DataGroupException.InsertionNotNeeded()
		// Credentials go to every read group of the user, without the type, date or code filtering
		// used for FHIR records.
		val readGroups = getAllReadDataGroups(userId)
		validateReadGroups(readGroups)

		// A null synchronized time aborts the insert; credential types are encoded with this time,
		// not with date.
		val synchronizedDate = SynchronizedTime.now()
			?: throw DataGroupException.NoSynchronizedTime()
		val encodedCredentialTypes = createCredentialTypes(vcId, vcData.types, synchronizedDate)
		return computeVerifiableCredentialWithProxies(
			vcId,
			writeDataGroup,
			readGroups,
			vcData,
			encodedCredentialTypes,
			dataProviderId,
			userId,
			date
		)
	}

}
