/*
 * Implements LogRepository by passing each call to one of eight log data sources, adding
 * encryption for data sync records and data query logs on the way. Each sync status carries its
 * own Tink keyset, which is turned into stored bytes under a fixed key URI on save and read back
 * on load. Cache entries of that sync are sealed with an Aead taken from that keyset, with the
 * entry digest bound in. Query URIs on request logs are encrypted through the crypto provider
 * under a second key URI, tied to the log's identifier. Reads of statuses, cache entries and
 * queries run the matching reverse step before returning.
 */
package org.bralaren.android.phr.data.log

import android.net.Uri
import com.google.crypto.tink.Aead
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import java.util.Date
import org.bralaren.android.common.interapp.dataquery.request.DataQuery
import org.bralaren.android.common.util.CryptoProvider
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.data.log.clientapplicationssync.ClientApplicationsSyncLog
import org.bralaren.android.phr.data.log.clientapplicationssync.ClientApplicationsSyncLogDataSource
import org.bralaren.android.phr.data.log.convertunreadabledata.ConvertUnreadableDataLog
import org.bralaren.android.phr.data.log.convertunreadabledata.ConvertUnreadableDataLogDataSource
import org.bralaren.android.phr.data.log.datamigration.DataMigrationLog
import org.bralaren.android.phr.data.log.datamigration.DataMigrationLogDataSource
import org.bralaren.android.phr.data.log.dataquery.DataQueryLogDataSource
import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLog
import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLogWithResponses
import org.bralaren.android.phr.data.log.dataquery.DataQueryResponseLog
import org.bralaren.android.phr.data.log.dataquery.DataQueryReturnedRecordLog
import org.bralaren.android.phr.data.log.datasync.DataSyncCacheEntry
import org.bralaren.android.phr.data.log.datasync.DataSyncFetchStatus
import org.bralaren.android.phr.data.log.datasync.DataSyncStatus
import org.bralaren.android.phr.data.log.datasync.DataSyncStatusDataSource
import org.bralaren.android.phr.data.log.datasync.EncryptedDataSyncCacheEntry
import org.bralaren.android.phr.data.log.datasync.EncryptedDataSyncStatus
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLogDataSource
import org.bralaren.android.phr.data.log.providerssync.ProvidersSyncLog
import org.bralaren.android.phr.data.log.providerssync.ProvidersSyncLogDataSource
import org.bralaren.android.phr.data.log.readdatagroupsync.ReadDataGroupSyncLog
import org.bralaren.android.phr.data.log.readdatagroupsync.ReadDataGroupSyncLogDataSource
import org.bralaren.android.phr.data.user.User

/**
 * Holds no state of its own beyond the injected data sources and crypto provider, so all
 * persistence and key handling lives in them and the private helpers at the end.
 */
class DefaultLogRepository(
    private val dataSyncStatusDataSource: DataSyncStatusDataSource,
    private val providersSyncLogDataSource: ProvidersSyncLogDataSource,
    private val clientApplicationsSyncLogDataSource: ClientApplicationsSyncLogDataSource,
    private val providerAuthLogDataSource: ProviderAuthLogDataSource,
    private val convertUnreadableDataLogDataSource: ConvertUnreadableDataLogDataSource,
    private val dataQueryLogDataSource: DataQueryLogDataSource,
    private val dataMigrationLogDataSource: DataMigrationLogDataSource,
    private val readDataGroupSyncLogDataSource: ReadDataGroupSyncLogDataSource,
    private val cryptoProvider: CryptoProvider
) : LogRepository {

    /**
     * Stored keysets and encrypted queries can only be read back with the same URI they were
     * written under, so changing either value leaves existing rows unreadable.
     */
    companion object {
        private const val DATA_SYNC_CACHE_KEY_URI = "android-keystore://data_sync_cache"
        private const val DATA_QUERY_REQUEST_LOG_KEY_URI = "android-keystore://data_query_request_log_master_key"
    }

    /**
     * Only active statuses are mapped, and each event's fetchedTime is the status's startTime.
     */
    override fun observeDataSyncEventIdentifiers(userId: Identifier<User>): Flow<List<DataSyncEventIdentifier>> {
        return dataSyncStatusDataSource.observeActiveDataSyncStatuses(userId).map {
            it.map { dataSyncStatus ->
                DataSyncEventIdentifier(
                    userId = dataSyncStatus.userId,
                    providerId = dataSyncStatus.providerId,
                    fetchedTime = dataSyncStatus.startTime
                )
            }
        }
    }

    /**
     * Same mapping as the active variant above, but over the latest completed status of each
     * provider.
     */
    override fun observeDataSyncEvents(userId: Identifier<User>): Flow<List<DataSyncEventIdentifier>> {
        return dataSyncStatusDataSource.observeLatestCompletedDataSyncStatuses(userId).map { statuses ->
            statuses.map { status ->
                DataSyncEventIdentifier(
                    userId = status.userId,
                    providerId = status.providerId,
                    fetchedTime = status.startTime
                )
            }
        }
    }

    override fun observeDataSyncEventIdentifier(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>
    ): Flow<DataSyncEventIdentifier> {
        // A null emission, meaning no completed sync for this provider yet, is dropped, so the
        // flow stays silent until one exists.
        return dataSyncStatusDataSource.observeLatestCompletedDataSyncStatus(userId, providerId).filterNotNull().map {
            DataSyncEventIdentifier(
                userId = it.userId,
                providerId = it.providerId,
                fetchedTime = it.startTime
            )
        }
    }

    /**
     * Passes the user's logs through unchanged, in the data source's order.
     */
    override fun observeProviderAuthLogs(userId: Identifier<User>): Flow<List<ProviderAuthLog>> {
        return providerAuthLogDataSource.observeByUserId(userId)
    }

    override fun observeProviderAuthLogsByStatus(
        userId: Identifier<User>,
        status: DataProviderAuthStatus
    ): Flow<List<ProviderAuthLog>> {
        // Filtering by status happens in the data source, not here.
        return providerAuthLogDataSource.observeByUserIdAndStatus(userId, status)
    }

    override fun observeProviderAuthLogsByProvider(
        userId: Identifier<User>
    ): Flow<Map<Identifier<DataProvider>, ProviderAuthLog>> {
        // Logs are grouped by provider and only the one with the greatest createDate in each group
        // is kept, so two logs for one provider dated 1 and 5 give a map entry holding the log
        // dated 5.
        return observeProviderAuthLogs(userId).map { logs ->
            logs.groupBy { it.providerId }.map {
                // groupBy never yields an empty group, so every group has a newest log to pick.
                it.value.maxBy { log -> log.createDate }
            }.mapNotNull { log ->
                log?.let { it.providerId to it }
            }.toMap()
        }
    }

    override suspend fun getProviderAuthLog(
        providerId: Identifier<DataProvider>,
        identifier: Identifier<User>
    ): ProviderAuthLog? {
        // Only the latest successful log is returned, whatever other logs exist for that provider
        // and user.
        return providerAuthLogDataSource.getLatestSuccessful(providerId, identifier)
    }

    override suspend fun saveProviderAuthLog(providerAuthLog: ProviderAuthLog) {
        // Each call adds a new row; nothing here replaces an earlier log.
        providerAuthLogDataSource.insert(providerAuthLog)
    }

    override fun observeAllProviderAuthLogs(): Flow<List<ProviderAuthLog>> {
        // Despite the name, only successful logs are observed, and no user filter is passed.
        return providerAuthLogDataSource.observeSuccessful()
    }

    override fun observeDataQueryRequestLogsInRange(
        userIdentifier: Identifier<User>,
        appId: String,
        after: Date?,
        before: Date?
    ): Flow<List<DataQueryRequestLogWithResponses>> {
        // A missing bound leaves that side of the range open.
        return dataQueryLogDataSource.getRequestLogsWithResponsesInRangeFlow(
            userIdentifier,
            appId,
            after ?: Date(0),
            before ?: Date(Long.MAX_VALUE),
        )
    }

    override fun observeDataQueryRequestLogsWithResponsesByQuery(
        userIdentifier: Identifier<User>,
        appId: String?,
        limit: Int?
    ): Flow<List<DataQueryRequestLogWithResponses>> {
        // Without an app id every request log of the user is observed.
        return appId?.let { dataQueryLogDataSource.getRequestLogsWithResponsesFlow(userIdentifier, it, limit) }
            ?: dataQueryLogDataSource.getAllRequestLogsWithResponsesFlow(userIdentifier)
    }

    override fun observeDataQueryRequestLogsWithResponses(
        userIdentifier: Identifier<User>
    ): Flow<List<DataQueryRequestLogWithResponses>> {
        // Same source as the query variant takes when appId is null, with no limit applied.
        return dataQueryLogDataSource.getAllRequestLogsWithResponsesFlow(userIdentifier)
    }

    override suspend fun getDataSyncStatusForProvider(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>
    ): DataSyncStatus? {
        // The stored keyset is decrypted only when a row is found; no row gives null.
        return dataSyncStatusDataSource.getDataSyncStatusForProvider(userId, providerId)?.let {
            decryptDataSyncStatus(it)
        }
    }

    override suspend fun getLatestDataSyncStatusForProvider(
        userId: Identifier<User>,
        providerId: Identifier<DataProvider>
    ): DataSyncStatus? {
        // Same as the method above but through the data source's latest-status query.
        return dataSyncStatusDataSource.getLatestDataSyncStatusForProvider(userId, providerId)?.let {
            decryptDataSyncStatus(it)
        }
    }

    override suspend fun getDataSyncStatus(identifier: Identifier<DataSyncStatus>): DataSyncStatus {
        // A missing row throws IllegalStateException carrying the identifier, instead of returning
        // null.
        return checkNotNull(dataSyncStatusDataSource.getDataSyncStatus(identifier)) {
            "No data sync status $identifier"
        }.let {
            decryptDataSyncStatus(it)
        }
    }

    override suspend fun getDataSyncFetchStatuses(identifier: Identifier<DataSyncStatus>): List<DataSyncFetchStatus> {
        // Fetch statuses hold no keyset and are returned as read.
        return dataSyncStatusDataSource.getDataSyncFetchStatuses(identifier)
    }

    override suspend fun saveDataSyncFetchStatus(status: DataSyncFetchStatus) {
        // A single fetch status updates its existing row, while a list goes through insert.
        dataSyncStatusDataSource.updateDataSyncFetchStatuses(listOf(status))
    }

    override suspend fun saveDataSyncFetchStatuses(statuses: List<DataSyncFetchStatus>) {
        // Used for new fetch statuses, in contrast to the single-status update above.
        dataSyncStatusDataSource.insertDataSyncFetchStatuses(statuses)
    }

    override suspend fun updateDataSyncCacheEntryStates(
        updates: List<LogRepository.DataSyncCacheEntryStateUpdate>
    ) {
        // State updates go straight to the data source, without touching the encrypted payloads.
        dataSyncStatusDataSource.updateDataSyncCacheEntryStates(updates)
    }

    override suspend fun saveDataSyncStatus(dataSyncStatus: DataSyncStatus) {
        // The keyset is sealed before insert, since only the encrypted form is stored.
        dataSyncStatusDataSource.insertDataSyncStatus(encryptDataSyncStatus(dataSyncStatus))
    }

    override suspend fun updateSyncStatus(status: DataSyncStatus) {
        // Same encryption as on insert, so an updated row stays readable by decryptDataSyncStatus.
        dataSyncStatusDataSource.updateDataSyncStatus(encryptDataSyncStatus(status))
    }

    override suspend fun deleteDataSyncStatus(dataSyncStatus: DataSyncStatus) {
        // Deletion is by identifier only; the rest of the passed status is not used.
        dataSyncStatusDataSource.deleteDataSyncStatus(dataSyncStatus.identifier)
    }

    override suspend fun getLatestProvidersSyncLog(): ProvidersSyncLog? {
        // Returns only the newest successful providers sync, or null if none succeeded.
        return providersSyncLogDataSource.getLatestSuccessful()
    }

    override suspend fun saveProvidersSyncLog(providersSyncLog: ProvidersSyncLog) {
        providersSyncLogDataSource.insert(providersSyncLog)
    }

    override suspend fun getLatestClientApplicationsSyncLog(): ClientApplicationsSyncLog? {
        // Returns only the newest successful client applications sync, or null.
        return clientApplicationsSyncLogDataSource.getLatestSuccessful()
    }

    override suspend fun saveClientApplicationsSyncLog(clientApplicationsSyncLog: ClientApplicationsSyncLog) {
        clientApplicationsSyncLogDataSource.insert(clientApplicationsSyncLog)
    }

    override suspend fun saveConvertUnreadableDataLog(convertUnreadableDataLog: ConvertUnreadableDataLog) {
        // Adds one log row per call.
        convertUnreadableDataLogDataSource.insert(convertUnreadableDataLog)
    }

    /**
     * The latest response logged for the request, or null before any response.
     */
    override suspend fun getDataQueryResponseLog(
        requestIdentifier: Identifier<DataQueryRequestLog>
    ): DataQueryResponseLog? {
        // Response logs for the request are read in full and the newest by createDate is picked in
        // memory.
        return dataQueryLogDataSource.getAll(requestIdentifier).maxByOrNull { it.createDate }
    }

    override suspend fun insertDataQueryResponseLog(
        requestIdentifier: Identifier<DataQueryRequestLog>,
        recordIdentifiers: Set<Identifier<EncryptedFHIRRRecord>>
    ): DataQueryResponseLog {
        // The response log gets a fresh random identifier and the current time before its record
        // links are built from it.
        return DataQueryResponseLog(
            identifier = Identifier.createRandom(),
            requestIdentifier = requestIdentifier,
            createDate = Date(),
        ).also { responseLog ->
            val returnedRecordLogs = recordIdentifiers.map {
                // Because recordIdentifiers is a set, no two logs share a record identifier. An
                // empty set records that the request was answered with no records.
                DataQueryReturnedRecordLog(
                    id = 0,
                    responseIdentifier = responseLog.identifier,
                    recordIdentifier = it,
                )
            }.toSet()

            // The response and all its returned-record links go to the data source in one call.
            dataQueryLogDataSource.insert(
                responseLog,
                returnedRecordLogs,
            )
        }
    }

    override suspend fun getDataQueryResponseLogs(
        identifier: Identifier<DataQueryRequestLog>
    ): List<DataQueryResponseLog> {
        // Returned as the data source gives them, with no sorting here.
        return dataQueryLogDataSource.getAll(identifier)
    }

    override suspend fun getDataQueryRequestLog(posId: Identifier<DataQueryRequestLog>): DataQueryRequestLog? {
        // Lookup is by identifier only; a missing log gives null.
        return dataQueryLogDataSource.get(posId)
    }

    override suspend fun createDataQueryRequestLog(
        connection: Connection,
        dataQuery: DataQuery,
        queryDate: Date
    ): DataQueryRequestLog {
        // The access token is 20 * 2 = 40 random bytes, stored on the log unencrypted.
        val accessToken = cryptoProvider.randomBytes(20 * 2)
        // The identifier is made before encrypting, because its string bytes are the third
        // argument to encrypt and must match on decrypt.
        val identifier = Identifier.createRandom<DataQueryRequestLog>()
        // Only the query URI is encrypted; app, user and connection ids stay readable on the log.
        val encryptedDataQueryString = cryptoProvider.encrypt(
            DATA_QUERY_REQUEST_LOG_KEY_URI,
            dataQuery.uri.toString().toByteArray(),
            identifier.toString().toByteArray(),
        )

        // queryDate comes from the caller and is when the log expires, while createDate is when
        // the log row is created here.
        return DataQueryRequestLog(
            identifier = identifier,
            accessToken = accessToken,
            appId = connection.appId,
            userId = connection.userIdentifier,
            connectionId = connection.identifier,
            encQuery = encryptedDataQueryString,
            expiration = queryDate,
            createDate = Date(),
        ).also {
            // The log is stored before being returned, so a caller always gets a persisted log.
            dataQueryLogDataSource.insert(it)
        }
    }

    override suspend fun getDataQueryFromLog(dataQueryRequestLog: DataQueryRequestLog): DataQuery {
        // Reverses createDataQueryRequestLog: decrypt with the same key URI and the log's own
        // identifier, turn the bytes back into a string, then parse it as a Uri.
        return Uri.parse(
            String(
                cryptoProvider.decrypt(
                    DATA_QUERY_REQUEST_LOG_KEY_URI,
                    dataQueryRequestLog.encQuery,
                    dataQueryRequestLog.identifier.toString().toByteArray(),
                )
            )
        ).let {
            // A URI that DataQuery cannot parse throws IllegalStateException naming the log.
            checkNotNull(DataQuery.fromUri(it)) { "Unreadable data query in log ${dataQueryRequestLog.identifier}" }
        }
    }

    override suspend fun saveDataSyncCacheEntries(
        dataSyncStatus: DataSyncStatus,
        entries: List<DataSyncCacheEntry>
    ) {
        // Each sync status has its own keyset, so the Aead is built from this status, once for all
        // entries.
        val aead = dataSyncStatus.keysetHandle.getPrimitive(Aead::class.java)
        // Entries are encrypted in parallel on the default dispatcher; awaitAll keeps the input
        // order and rethrows the first failure.
        val encryptedEntries = withContext(Dispatchers.Default) {
            entries.map {
                async {
                    // The digest is passed as Aead associated data, so decrypting later requires
                    // the same digest.
                    encryptDataSyncCacheEntry(aead, it)
                }
            }.awaitAll()
        }
        // Insert runs only after every entry is encrypted, so one failed entry means none are
        // stored.
        dataSyncStatusDataSource.insertDataSyncCacheEntries(encryptedEntries)
    }

    /**
     * Copies every field of the entry unchanged except data, which is replaced by its ciphertext.
     */
    private fun encryptDataSyncCacheEntry(
        aead: Aead,
        entry: DataSyncCacheEntry,
        attempt: Int = 0
    ): EncryptedDataSyncCacheEntry {
        // Any Throwable from encrypt or from building the result leads to a retry with the same
        // inputs.
        return try {
            val encryptedRecord = aead.encrypt(
                entry.data,
                entry.digest,
            )

            EncryptedDataSyncCacheEntry(
                identifier = entry.identifier,
                dataSyncFetchStatusIdentifier = entry.dataSyncFetchStatusIdentifier,
                digest = entry.digest,
                dataTypeString = entry.dataTypeString,
                dataSyncStatusIdentifier = entry.dataSyncStatusIdentifier,
                encryptedData = encryptedRecord,
                fhirVersion = entry.fhirVersion,
                fetchTime = entry.fetchTime,
                recordIdentifier = entry.recordIdentifier,
                state = entry.state,
                isContained = entry.isContained,
            )
        } catch (exception: Throwable) {
            // Retry up to three times before rethrowing.
            if (attempt < 3) {
                // With attempt starting at 0 and retrying while below 3, an entry gets at most
                // four tries: attempts 0, 1, 2 and 3.
                encryptDataSyncCacheEntry(aead, entry, attempt + 1)
            } else {
                // After the fourth failure the last exception is rethrown to
                // saveDataSyncCacheEntries.
                throw exception
            }
        }
    }

    override suspend fun getDataSyncCacheEntries(
        dataSyncStatus: DataSyncStatus,
        size: Int
    ): List<DataSyncCacheEntry> {
        // At most size pending entries of this status are read; other states are not returned.
        val dataSyncCacheEntries = dataSyncStatusDataSource.getPendingDataSyncCacheEntries(
            dataSyncStatus.identifier,
            size
        )
        // The Aead must come from the same status keyset used in saveDataSyncCacheEntries, or
        // decryption fails.
        val aead = dataSyncStatus.keysetHandle.getPrimitive(Aead::class.java)
        // Decryption runs in parallel like encryption, with results in the order the data source
        // returned them.
        return withContext(Dispatchers.Default) {
            dataSyncCacheEntries.map {
                async {
                    decryptDataSyncCacheEntry(
                        aead,
                        it,
                    )
                }
            }.awaitAll()
        }
    }

    override suspend fun saveDataMigrationLog(dataMigrationLog: DataMigrationLog) {
        // Appends one migration log row.
        dataMigrationLogDataSource.insert(dataMigrationLog)
    }

    override suspend fun getDataMigrationLogs(userId: String): List<DataMigrationLog> {
        // The user id string is the lookup key for the data source.
        return dataMigrationLogDataSource.getByKey(userId)
    }

    /**
     * This deletes cache entries for every finished status across all users; the statuses
     * themselves are kept.
     */
    override suspend fun clearLogs() {
        // Finished statuses are handled one at a time, deleting each one's cache entries by its
        // identifier.
        dataSyncStatusDataSource.getFinishedDataSyncStatuses().forEach {
            dataSyncStatusDataSource.deleteDataSyncCacheEntries(it.identifier)
        }
    }

    override suspend fun saveReadDataGroupSyncLog(readDataGroupSyncLog: ReadDataGroupSyncLog) {
        // Appends one sync log row for a read data group.
        readDataGroupSyncLogDataSource.insert(readDataGroupSyncLog)
    }

    override suspend fun getReadDataGroupSyncLogs(
        identifier: Identifier<ReadDataGroup>
    ): List<ReadDataGroupSyncLog> {
        // Returns every sync log of the given read data group.
        return readDataGroupSyncLogDataSource.getAllForReadDataGroup(identifier)
    }

    /**
     * The flag is the sync's success, as its callers (DataSyncCompleter) pass it.
     */
    override suspend fun updateDataSyncStatus(
        dataSyncStatus: DataSyncStatus,
        success: Boolean,
        date: Date
    ): DataSyncStatus {
        // fetchStatusIdentifier holds the sync status's own identifier, which keys the fetch
        // statuses of that sync.
        val fetchStatusIdentifier = dataSyncStatus.identifier
        // The fetch statuses are read before any write, so the new states below are computed from
        // a snapshot.
        val existingFetches = getDataSyncFetchStatuses(fetchStatusIdentifier)

        // Calculate updated states
        val newStatesForFetches = existingFetches.mapNotNull { fetch ->
            val newState = when (fetch.state) {
                // Fetches left in INITIALIZED or FETCHING become ERROR whether or not success is
                // set. Fetches in any other state are dropped from the list and not rewritten.
                DataSyncFetchStatus.Status.INITIALIZED,
                DataSyncFetchStatus.Status.FETCHING -> DataSyncFetchStatus.Status.ERROR
                else -> null
            } ?: return@mapNotNull null

            // Each rewritten fetch keeps its other fields and gets the passed date as
            // modifiedTime; for example INITIALIZED, FETCHING and ERROR fetches give a list of
            // two, both now ERROR.
            fetch.copy(
                state = newState,
                modifiedTime = date
            )
        }

        // Only success decides the overall state; any fetches marked ERROR above do not change
        // it.
        val newState = when (success) {
            // For example success true gives COMPLETED even if two fetches were just moved to
            // ERROR.
            true -> DataSyncStatus.Status.COMPLETED
            else -> DataSyncStatus.Status.ERROR
        }

        // The returned status is the plain copy, while the stored copy has its keyset encrypted.
        return dataSyncStatus.copy(
            state = newState,
            modifiedTime = date
        ).also {
            // Rewritten fetches and the new status are handed to the data source in one call, so
            // both are saved together.
            dataSyncStatusDataSource.saveDataSyncFetchStatusesWithStatus(
                newStatesForFetches,
                encryptDataSyncStatus(it),
            )
        }
    }

    /**
     * Only the keyset is transformed; identifiers, times and state are copied as they are.
     */
    private fun encryptDataSyncStatus(dataSyncStatus: DataSyncStatus): EncryptedDataSyncStatus {
        val identifier = dataSyncStatus.identifier
        // The keyset is serialized through the crypto provider under the data sync cache key URI,
        // which decryptDataSyncStatus must use to read it back.
        val encryptedKeysetHandle = cryptoProvider.serializeKeysetHandle(
            DATA_SYNC_CACHE_KEY_URI,
            dataSyncStatus.keysetHandle,
        )

        return EncryptedDataSyncStatus(
            identifier = identifier,
            providerId = dataSyncStatus.providerId,
            userId = dataSyncStatus.userId,
            startTime = dataSyncStatus.startTime,
            modifiedTime = dataSyncStatus.modifiedTime,
            lastSyncTime = dataSyncStatus.lastSyncTime,
            state = dataSyncStatus.state,
            encryptedKeysetHandle = encryptedKeysetHandle,
        )
    }

    /**
     * Inverse of encryptDataSyncStatus, rebuilding a usable keyset from the stored bytes.
     */
    private fun decryptDataSyncStatus(dataSyncStatus: EncryptedDataSyncStatus): DataSyncStatus {
        // Reading the keyset throws if the stored bytes do not match the key URI, and that
        // exception is not caught here.
        val decryptedKeysetHandle = cryptoProvider.readKeysetHandle(
            DATA_SYNC_CACHE_KEY_URI,
            dataSyncStatus.encryptedKeysetHandle,
        )

        return DataSyncStatus(
            identifier = dataSyncStatus.identifier,
            providerId = dataSyncStatus.providerId,
            userId = dataSyncStatus.userId,
            startTime = dataSyncStatus.startTime,
            modifiedTime = dataSyncStatus.modifiedTime,
            lastSyncTime = dataSyncStatus.lastSyncTime,
            state = dataSyncStatus.state,
            keysetHandle = decryptedKeysetHandle,
        )
    }

    /**
     * Mirror of encryptDataSyncCacheEntry: all fields copied, with data decrypted using the digest
     * as associated data.
     */
    private fun decryptDataSyncCacheEntry(
        aead: Aead,
        dataSyncCacheEntry: EncryptedDataSyncCacheEntry,
        attemptIndex: Int = 0
    ): DataSyncCacheEntry {
        // A digest that differs from the one used at encryption makes decrypt throw, which then
        // goes through the retries below.
        return try {
            DataSyncCacheEntry(
                identifier = dataSyncCacheEntry.identifier,
                dataSyncFetchStatusIdentifier = dataSyncCacheEntry.dataSyncFetchStatusIdentifier,
                digest = dataSyncCacheEntry.digest,
                dataTypeString = dataSyncCacheEntry.dataTypeString,
                dataSyncStatusIdentifier = dataSyncCacheEntry.dataSyncStatusIdentifier,
                data = aead.decrypt(dataSyncCacheEntry.encryptedData, dataSyncCacheEntry.digest),
                fhirVersion = dataSyncCacheEntry.fhirVersion,
                fetchTime = dataSyncCacheEntry.fetchTime,
                recordIdentifier = dataSyncCacheEntry.recordIdentifier,
                isContained = dataSyncCacheEntry.isContained,
                state = dataSyncCacheEntry.state,
            )
        } catch (exception: Throwable) {
            // Retry up to three times before rethrowing.
            if (attemptIndex < 3) {
                // As with encryption, attemptIndex 0 through 3 allows four tries in all before
                // giving up.
                decryptDataSyncCacheEntry(
                    aead,
                    dataSyncCacheEntry,
                    attemptIndex+1,
                )
            } else {
                // The last exception reaches getDataSyncCacheEntries, where awaitAll rethrows it.
                throw exception
            }
        }
    }
}
