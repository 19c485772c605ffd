/*
 * Reads the FHIR records and verifiable credentials of one read data group. Lookups and Flow
 * observers go to the repository, scoped by the held group, its identifier or its user id. Each
 * encrypted item comes with a proxy that holds a data encryption key wrapped for the group's
 * private hybrid keyset. Reading an item unwraps that key with HybridDecrypt, using the proxy
 * digest as context info, loads it as a cleartext keyset and AEAD-decrypts the payload with the
 * item's digest as associated data. The plain bytes are then returned raw, inflated into a HAPI
 * FHIR resource chosen by FHIR version, or parsed as a JWS.
 */
package org.bralaren.android.phr.data.fhir.datagroup

import com.google.crypto.tink.Aead
import com.google.crypto.tink.HybridDecrypt
import com.google.crypto.tink.KeysetHandle
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import com.nimbusds.jose.JWSObject
import com.squareup.moshi.Moshi
import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.util.CryptoHelpers
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEvent
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRecordWithProxy
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecordWithProxy
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredentialWithProxy
import org.bralaren.android.phr.data.fhir.datagroup.models.FHIRResourceData
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.fhir.datagroup.models.resourceinflator.HAPIFHIRResourceInflatorFactory
import org.bralaren.android.phr.data.user.User
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.VerifiableCredentialJWT
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.VerifiableCredentialJWTVC
import java.util.Date

/**
 * Holds one read data group, the private keyset that unwraps per-item keys, and the dispatcher for
 * decryption and parsing work, which defaults to Dispatchers.Default.
 */
class DefaultDataGroupReader(
	private val readDataGroup: ReadDataGroup,
	private val privateKeysetHandle: KeysetHandle,
	private val resourceInflatorFactory: HAPIFHIRResourceInflatorFactory,
	private val dataGroupRepository: DataGroupRepository,
	private val computeDispatcher: CoroutineDispatcher = Dispatchers.Default
): DataGroupReader {
	/**
	 * Looks up which provider a record came from; null when the repository has no mapping for that
	 * identifier.
	 */
	override suspend fun getDataProviderIdentifier(identifier: Identifier<EncryptedFHIRRRecord>): Identifier<DataProvider>? {
		return dataGroupRepository.getProviderIdForRecord(recordIdentifier = identifier)
	}

	override suspend fun getVerifiableCredentials(identifiers: Set<Identifier<EncryptedVerifiableCredential>>): List<EncryptedVerifiableCredential> {
		return dataGroupRepository.getVerifiableCredentials(identifiers = identifiers)
	}

	/**
	 * Scoping comes from the held readDataGroup. The userId argument is not passed on; the date
	 * bounds go to the repository unchanged.
	 */
	override fun observeProxiesInDateRange(
		userId: Identifier<User>,
		providerId: Identifier<DataProvider>,
		fetchedAfter: Date,
		fetchedBefore: Date
	): Flow<List<DataProxyForFHIRRecord>> {
		return dataGroupRepository.observeDataProxiesBetween(
			readDataGroup = readDataGroup,
			providerId = providerId,
			fetchedAfter = fetchedAfter,
			fetchedBefore = fetchedBefore
		)
	}

	/**
	 * Unlike the date-range observer, this passes both the group identifier and the caller's
	 * userId to the repository.
	 */
	override fun observeProxiesByResourceIds(
		userId: Identifier<User>,
		providerId: Identifier<DataProvider>,
		resourceIdsFromProvider: List<String>
	): Flow<List<DataProxyForFHIRRecord>> {
		return dataGroupRepository.observeDataProxiesForProvider(
			readDataGroupId = readDataGroup.identifier,
			userId = userId,
			providerId = providerId,
			resourceIdsFromProvider = resourceIdsFromProvider
		)
	}

	/**
	 * Reads the record through the "unreadable" path and parses it without naming a resource type.
	 * It yields null only when the repository finds no record; decryption or parse failures
	 * propagate as exceptions.
	 */
	override suspend fun getRawResource(identifier: Identifier<EncryptedFHIRRRecord>): IBaseResource? {
		val encryptedUnreadableFHIRRecordWithProxy = dataGroupRepository.readUnreadableRecordWithProxy(
			group = readDataGroup,
			id = identifier
		)
		return encryptedUnreadableFHIRRecordWithProxy?.let { encrypted ->
			withContext(computeDispatcher) {
				return@withContext decryptUnreadableResource(
					abstractHybridDecrypt = privateKeysetHandle.getPrimitive(HybridDecrypt::class.java),
					encryptedFHIRRecordWithProxy = encrypted
				)
			}
		}
	}

	/**
	 * Same decryption as getRawResource, but it stops at the plaintext bytes and copies the
	 * record's version, type string and digest into the result without parsing.
	 */
	override suspend fun getDecryptedResourceData(identifier: Identifier<EncryptedFHIRRRecord>): FHIRResourceData? {
		val encryptedUnreadableFHIRRecordWithProxy = dataGroupRepository.readUnreadableRecordWithProxy(
			group = readDataGroup,
			id = identifier
		)
		return encryptedUnreadableFHIRRecordWithProxy?.let { encrypted ->
			withContext(computeDispatcher) {
				// The context info must equal what was used when the key was wrapped; if the proxy
				// digest differs, Tink's decrypt throws GeneralSecurityException and the call
				// fails.
				val dataEncryptionKey = privateKeysetHandle.getPrimitive(HybridDecrypt::class.java).decrypt(
					encrypted.proxy.encryptedDEK,
					encrypted.proxy.recordDigest
				)
				val dataEncryptionKeysetHandle = CryptoHelpers.readCleartextKeysetHandle(dataEncryptionKey)
				val aead = dataEncryptionKeysetHandle.getPrimitive(Aead::class.java)
				val unencryptedBytes = aead.decrypt(
					encrypted.encryptedUnreadableFHIRRRecord.encryptedData,
					encrypted.encryptedUnreadableFHIRRRecord.digest
				)
				return@withContext FHIRResourceData(
					recordIdentifier = identifier,
					fhirVersion = encrypted.encryptedUnreadableFHIRRRecord.fhirVersion,
					fhirResourceTypeString = encrypted.encryptedUnreadableFHIRRRecord.fhirResourceTypeString,
					data = unencryptedBytes,
					digest = encrypted.encryptedUnreadableFHIRRRecord.digest
				)
			}
		}
	}

	/**
	 * Readable-record counterpart of getRawResource: the record is fetched relative to the held
	 * group and inflated into the type its record type names.
	 */
	override suspend fun getResource(identifier: Identifier<EncryptedFHIRRRecord>): IBaseResource? {
		val encryptedFHIRRecordWithProxy = dataGroupRepository.getRecordWithProxy(
			rootReadGroup = readDataGroup,
			recordId = identifier
		)
		return encryptedFHIRRecordWithProxy?.let { encrypted ->
			withContext(computeDispatcher) {
				return@withContext decryptResource(
					abstractHybridDecrypt = privateKeysetHandle.getPrimitive(HybridDecrypt::class.java),
					encryptedFHIRRecordWithProxy = encrypted
				)
			}
		}
	}

	/**
	 * Returns the credential's JWS payload as a VerifiableCredentialJWT, or null when the
	 * repository has no such credential in this group.
	 */
	override suspend fun getVerifiableCredentialJwt(identifier: Identifier<EncryptedVerifiableCredential>): VerifiableCredentialJWT? {
		val encryptedVCJWTWithProxy = dataGroupRepository.getVerifiableCredentialWithProxy(
			readDataGroup = readDataGroup,
			verifiableCredentialId = identifier
		)
		return encryptedVCJWTWithProxy?.let { encrypted ->
			withContext(computeDispatcher) {
				return@withContext parseVerifiableCredential(
					abstractHybridDecrypt = privateKeysetHandle.getPrimitive(HybridDecrypt::class.java),
					encryptedVCJWTWithProxy = encrypted
				)
			}
		}
	}

	/**
	 * Same repository lookup as getVerifiableCredentialJwt, but it returns the decrypted compact
	 * JWS text without parsing; the elvis return skips decryption when nothing is found.
	 */
	override suspend fun getVerifiableCredentialJws(identifier: Identifier<EncryptedVerifiableCredential>): String? {
		val encrypted = dataGroupRepository.getVerifiableCredentialWithProxy(
			readDataGroup = readDataGroup,
			verifiableCredentialId = identifier
		) ?: return null
		return withContext(computeDispatcher) {
			decryptVerifiableCredential(privateKeysetHandle.getPrimitive(HybridDecrypt::class.java), encrypted)
		}
	}

	/**
	 * The user comes from the held group, not from the caller, so only the provider and the since
	 * date vary per call.
	 */
	override suspend fun getRecordIdentifiersUpdatedSince(
		identifier: Identifier<DataProvider>,
		date: Date
	): Set<Identifier<EncryptedFHIRRRecord>> {
		return dataGroupRepository.getRecordIdentifiers(
			userId = readDataGroup.userId,
			providerId = identifier,
			since = date
		)
	}

	/**
	 * Byte-level counterpart of getResource: it decrypts the readable record exactly as
	 * decryptResource does but returns FHIRResourceData instead of an inflated resource.
	 */
	override suspend fun getResourceData(identifier: Identifier<EncryptedFHIRRRecord>): FHIRResourceData? {
		val encryptedFHIRRecordWithProxy = dataGroupRepository.getRecordWithProxy(
			rootReadGroup = readDataGroup,
			recordId = identifier
		)
		return encryptedFHIRRecordWithProxy?.let { encrypted ->
			withContext(computeDispatcher) {
				val dataEncryptionKey = privateKeysetHandle.getPrimitive(HybridDecrypt::class.java).decrypt(
					encrypted.proxy.encryptedDEK,
					encrypted.proxy.recordDigest
				)
				val dataEncryptionKeysetHandle = CryptoHelpers.readCleartextKeysetHandle(dataEncryptionKey)
				val aead = dataEncryptionKeysetHandle.getPrimitive(Aead::class.java)
				val unencryptedBytes = aead.decrypt(
					encrypted.encryptedFHIRRRecord.encryptedData,
					encrypted.encryptedFHIRRRecord.digest
				)
				return@withContext FHIRResourceData(
					recordIdentifier = identifier,
					fhirVersion = encrypted.encryptedFHIRRRecord.fhirVersion,
					fhirResourceTypeString = encrypted.encryptedFHIRRRecord.fhirResourceTypeString,
					data = unencryptedBytes,
					digest = encrypted.encryptedFHIRRRecord.digest
				)
			}
		}
	}

	/**
	 * Passes only the identifiers to the repository; the held group is not part of this query.
	 */
	override suspend fun getUnreadableRecords(identifiers: Set<Identifier<EncryptedFHIRRRecord>>): List<EncryptedUnreadableFHIRRecord> {
		return dataGroupRepository.readUnreadableRecords(
			ids = identifiers
		)
	}

	/**
	 * Filters record identifiers in the held group by the given FHIR record types.
	 */
	override suspend fun getRecordIdentifiersByType(recordTypes: Set<FHIRRecordType>): Set<Identifier<EncryptedFHIRRRecord>> {
		return dataGroupRepository.getRecordIdsByType(
			readDataGroup = readDataGroup,
			types = recordTypes
		)
	}

	/**
	 * Emits the current proxy for one record in this group; the Flow value is null when the
	 * repository has no proxy for it.
	 */
	override fun observeProxy(recordIdentifier: Identifier<EncryptedFHIRRRecord>): Flow<DataProxyForFHIRRecord?> {
		return dataGroupRepository.observeDataProxiesForRecord(
			readDataGroup = readDataGroup,
			recordId = recordIdentifier
		)
	}

	/**
	 * Returns stored ciphertext as is; nothing is decrypted here.
	 */
	override suspend fun getEncryptedRecordBytes(identifier: Identifier<EncryptedFHIRRRecord>): ByteArray? {
		return dataGroupRepository.getRecordData(
			readDataGroup = readDataGroup,
			identifier = identifier
		)
	}

	/**
	 * Declared suspend although it only builds and returns a Flow keyed by the group identifier.
	 */
	override suspend fun observeSyncEvents(): Flow<List<DataSyncEvent>> {
		return dataGroupRepository.getDataSyncEvents(readDataGroupId = readDataGroup.identifier)
	}

	override fun observeRecordIdentifiers(): Flow<List<Identifier<EncryptedFHIRRRecord>>> {
		return dataGroupRepository.observeRecordIds(
			readDataGroup = readDataGroup
		)
	}

	override fun observeProxiesByType(recordTypes: Array<FHIRRecordType>): Flow<List<DataProxyForFHIRRecord>> {
		return dataGroupRepository.observeDataProxiesByTypes(
			readDataGroup = readDataGroup,
			recordTypes = recordTypes
		)
	}

	/**
	 * Looks up by identifier alone, without the held group.
	 */
	override suspend fun getUnreadableRecord(identifier: Identifier<EncryptedFHIRRRecord>): EncryptedUnreadableFHIRRecord? {
		return dataGroupRepository.getUnreadableRecordById(
			identifier = identifier
		)
	}

	override fun observeProxiesForSyncEvent(dataSyncEventIdentifier: DataSyncEventIdentifier): Flow<List<DataProxyForFHIRRecord>> {
		return dataGroupRepository.observeDataProxiesBySyncEvent(
			readDataGroupId = readDataGroup.identifier,
			dataSyncEventIdentifier = dataSyncEventIdentifier
		)
	}

	override fun observeVerifiableCredentialIdentifiers(): Flow<List<Identifier<EncryptedVerifiableCredential>>> {
		return dataGroupRepository.observeVerifiableCredentialIds(
			readDataGroup = readDataGroup
		)
	}

	/**
	 * includeUnreadable is handed to the repository's parameter named get; which records count as
	 * pending is decided there.
	 */
	override suspend fun getRecordIdentifiers(includeUnreadable: Boolean): List<Identifier<EncryptedFHIRRRecord>> {
		return dataGroupRepository.getPendingRecordIds(
			readDataGroup = readDataGroup,
			get = includeUnreadable
		)
	}

	/**
	 * Resolves a FHIR reference in two repository steps, first to a record identifier and then to
	 * the record within this group, and decrypts it like getResource.
	 */
	override suspend fun resolveReference(
		identifier: Identifier<EncryptedFHIRRRecord>,
		reference: IBaseReference,
		fhirRecordType: FHIRRecordType
	): IBaseResource? {
		// Returns null without decrypting anything when the reference does not map to a stored
		// record of the given type.
		val identifierFromSourceRecord = dataGroupRepository.getReferencedRecordId(
			recordIdentifier = identifier,
			reference = reference,
			recordType = fhirRecordType
		) ?: return null
		// The referenced record is fetched relative to the held group, so a target outside it
		// yields null.
		val encryptedFHIRRecordWithProxy = dataGroupRepository.getRecordWithProxy(
			rootReadGroup = readDataGroup,
			recordId = identifierFromSourceRecord
		)
		return encryptedFHIRRecordWithProxy?.let { encrypted ->
			withContext(computeDispatcher) {
				return@withContext decryptResource(
					abstractHybridDecrypt = privateKeysetHandle.getPrimitive(HybridDecrypt::class.java),
					encryptedFHIRRecordWithProxy = encrypted
				)
			}
		}
	}

	/**
	 * Observes the proxies for the given record identifiers within the held group.
	 */
	override fun observeProxies(
		recordIdentifiers: Set<Identifier<EncryptedFHIRRRecord>>
	): Flow<List<DataProxyForFHIRRecord>> {
		return dataGroupRepository.observeRecordProxies(
			readDataGroup = readDataGroup,
			recordIds = recordIdentifiers
		)
	}

	/**
	 * Returns every record identifier the repository lists for the held group.
	 */
	override suspend fun getAllRecordIdentifiers(): List<Identifier<EncryptedFHIRRRecord>> {
		return dataGroupRepository.getRecordIdsForGroup(
			dataGroup = readDataGroup
		)
	}


	/**
	 * Unwraps the record key, AEAD-decrypts the record bytes and inflates them with the inflator
	 * for the record's FHIR version. Any crypto or parse error propagates to the public caller
	 * uncaught.
	 */
	private fun decryptResource(
		abstractHybridDecrypt: HybridDecrypt,
		encryptedFHIRRecordWithProxy: EncryptedFHIRRecordWithProxy
	): IBaseResource {
		// The record key is wrapped with the private key; unwrap it, then decrypt the record with it
		val dataEncryptionKey = abstractHybridDecrypt.decrypt(
			encryptedFHIRRecordWithProxy.proxy.encryptedDEK,
			encryptedFHIRRecordWithProxy.proxy.recordDigest
		)
		val dataEncryptionKeysetHandle = CryptoHelpers.readCleartextKeysetHandle(dataEncryptionKey)
		val aead = dataEncryptionKeysetHandle.getPrimitive(Aead::class.java)
		val unencryptedBytes = aead.decrypt(
			encryptedFHIRRecordWithProxy.encryptedFHIRRRecord.encryptedData,
			encryptedFHIRRecordWithProxy.encryptedFHIRRRecord.digest
		)
		// The inflator is chosen by the record's stored FHIR version, and the expected resource
		// type comes from its record type, so both must match what was encrypted.
		val hapifhirResourceInflator = resourceInflatorFactory.findInflator(
			encryptedFHIRRecordWithProxy.encryptedFHIRRRecord.fhirVersion
		)
		return hapifhirResourceInflator.inflate(
			data = unencryptedBytes,
			resourceType = encryptedFHIRRecordWithProxy.encryptedFHIRRRecord.fhirRecordType.resourceType
		)
	}

	/**
	 * Same key and payload decryption as decryptResource, but the inflator's parseAnyResource is
	 * used because no expected resource type is passed.
	 */
	private fun decryptUnreadableResource(
		abstractHybridDecrypt: HybridDecrypt,
		encryptedFHIRRecordWithProxy: EncryptedUnreadableFHIRRecordWithProxy
	): IBaseResource {
		val dataEncryptionKey = abstractHybridDecrypt.decrypt(
			encryptedFHIRRecordWithProxy.proxy.encryptedDEK,
			encryptedFHIRRecordWithProxy.proxy.recordDigest
		)
		val dataEncryptionKeysetHandle = CryptoHelpers.readCleartextKeysetHandle(dataEncryptionKey)
		val aead = dataEncryptionKeysetHandle.getPrimitive(Aead::class.java)
		val unencryptedBytes = aead.decrypt(
			encryptedFHIRRecordWithProxy.encryptedUnreadableFHIRRRecord.encryptedData,
			encryptedFHIRRecordWithProxy.encryptedUnreadableFHIRRRecord.digest
		)
		val hapifhirResourceInflator = resourceInflatorFactory.findInflator(
			encryptedFHIRRecordWithProxy.encryptedUnreadableFHIRRRecord.fhirVersion
		)
		return hapifhirResourceInflator.parseAnyResource(
			data = unencryptedBytes
		)
	}

	/**
	 * Decrypts the credential and turns its JWS into a VerifiableCredentialJWT, taking one of two
	 * paths depending on the zip header. JWS.parse throws when the decrypted text is not a compact
	 * JWS.
	 */
	private fun parseVerifiableCredential(
		abstractHybridDecrypt: HybridDecrypt,
		encryptedVCJWTWithProxy: EncryptedVerifiableCredentialWithProxy
	): VerifiableCredentialJWT {
		val jws = JWSObject.parse(decryptVerifiableCredential(abstractHybridDecrypt, encryptedVCJWTWithProxy))
		// An issuer-signed SMART Health Card (payload DEFLATE-compressed, zip DEF) is read as the wallet reads it.
		if (jws.header.getCustomParam("zip") == "DEF") return SMARTHealthCardVerifiableCredential(jws.serialize()).getJWTPayload().run {
			// The SMART card's FHIR bundle is turned into a string and re-read by Moshi as a
			// generic map so that it fits into the credential subject map.
			val bundle = Moshi.Builder().build().adapter<Map<String, Any>>(Map::class.java).fromJson(vc.credentialSubject.fhirBundle.toString())
			// Only issuer, nbf and iat, both converted to Long and left null when absent, plus the
			// credential types are carried over. The context list is empty, and the subject holds
			// fhirVersion and the bundle, or an empty map when Moshi returns null.
			VerifiableCredentialJWT(iss, null, null, null, nbf?.toLong(), iat?.toLong(), null, null, VerifiableCredentialJWTVC(emptyList(), vc.types,
				mapOf("fhirVersion" to vc.credentialSubject.fhirVersion, "fhirBundle" to (bundle ?: emptyMap<String, Any>()))))
		}
		// For any other JWS, the payload JSON is decoded by Moshi straight into
		// VerifiableCredentialJWT.
		val conn = Moshi.Builder().build().adapter(VerifiableCredentialJWT::class.java)
		val jwt: VerifiableCredentialJWT? = conn.fromJson(jws.payload.toString())
		// Moshi returns null for a JSON null payload; that case is turned into an exception
		// instead of a null result.
		if (jwt == null) {
			throw Exception("Unable to deserialize VC JWS")
		}
		return jwt
	}

	/** The stored credential's compact JWS. */
	private fun decryptVerifiableCredential(
		abstractHybridDecrypt: HybridDecrypt,
		encryptedVCJWTWithProxy: EncryptedVerifiableCredentialWithProxy
	): String {
		// The credential key is unwrapped with vcDigest as context info, mirroring recordDigest
		// for FHIR records.
		val vcdek = abstractHybridDecrypt.decrypt(
			encryptedVCJWTWithProxy.proxy.encryptedDEK,
			encryptedVCJWTWithProxy.proxy.vcDigest
		)
		val vcdatakeysetHandle = CryptoHelpers.readCleartextKeysetHandle(vcdek)
		val aead = vcdatakeysetHandle.getPrimitive(Aead::class.java)
		val unencryptedBytes = aead.decrypt(
			encryptedVCJWTWithProxy.encryptedVerifiableCredential.encryptedVCJWT,
			encryptedVCJWTWithProxy.encryptedVerifiableCredential.digest
		)
		// The plaintext bytes are read as UTF-8 text, which both public JWS paths then use.
		return unencryptedBytes.toString(Charsets.UTF_8)
	}
}
