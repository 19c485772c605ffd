/*
 * Declares the storage contract for the app's logs. These cover data-sync runs with their cache
 * entries and per-fetch statuses, read-data-group sync history, inter-app data query requests and
 * responses, provider authorization, and the providers, client applications, data migration and
 * unreadable-data conversion logs. Suspending members are one-shot reads and writes, while members
 * returning Flow let callers observe changes. Cache entries and fetch statuses are saved and read
 * against a DataSyncStatus. Response logs are inserted under the identifier of a request log,
 * which createDataQueryRequestLog returns.
 */
package org.bralaren.android.phr.data.log

import java.util.Date
import kotlinx.coroutines.flow.Flow
import org.bralaren.android.common.interapp.dataquery.request.DataQuery
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.data.log.clientapplicationssync.ClientApplicationsSyncLog
import org.bralaren.android.phr.data.log.convertunreadabledata.ConvertUnreadableDataLog
import org.bralaren.android.phr.data.log.datamigration.DataMigrationLog
import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLog
import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLogWithResponses
import org.bralaren.android.phr.data.log.dataquery.DataQueryResponseLog
import org.bralaren.android.phr.data.log.datasync.DataSyncCacheEntry
import org.bralaren.android.phr.data.log.datasync.DataSyncFetchStatus
import org.bralaren.android.phr.data.log.datasync.DataSyncStatus
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog
import org.bralaren.android.phr.data.log.providerssync.ProvidersSyncLog
import org.bralaren.android.phr.data.log.readdatagroupsync.ReadDataGroupSyncLog
import org.bralaren.android.phr.data.user.User

interface LogRepository {
    /**
     * Entries are stored against the given status, and getDataSyncCacheEntries reads them back for
     * the same status, at most limit at a time.
     */
    suspend fun saveDataSyncCacheEntries(status: DataSyncStatus, entries: List<DataSyncCacheEntry>)
    suspend fun getDataSyncCacheEntries(status: DataSyncStatus, limit: Int): List<DataSyncCacheEntry>
    suspend fun saveDataSyncStatus(status: DataSyncStatus)
    /**
     * Unlike updateSyncStatus, this takes a force flag and a date and returns a DataSyncStatus, so
     * callers that need the outcome use the returned value.
     */
    suspend fun updateDataSyncStatus(status: DataSyncStatus, force: Boolean, date: Date): DataSyncStatus
    /**
     * Writes the status's current fields over its stored row.
     */
    suspend fun updateSyncStatus(status: DataSyncStatus)
    /**
     * Each emission is a whole list for the user, not a single change.
     */
    fun observeDataSyncEvents(userIdentifier: Identifier<User>): Flow<List<DataSyncEventIdentifier>>
    fun observeDataSyncEventIdentifiers(userIdentifier: Identifier<User>): Flow<List<DataSyncEventIdentifier>>

    /**
     * Non-null element type: each emitted value is one identifier for the given user and provider
     * pair.
     */
    fun observeDataSyncEventIdentifier(userIdentifier: Identifier<User>, providerIdentifier: Identifier<DataProvider>): Flow<DataSyncEventIdentifier>
    /**
     * Looks up by the status's own identifier and returns a non-null status, whereas the
     * provider-based lookups below may return null.
     */
    suspend fun getDataSyncStatus(id: Identifier<DataSyncStatus>): DataSyncStatus
    suspend fun getDataSyncStatusForProvider(userIdentifier: Identifier<User>, providerIdentifier: Identifier<DataProvider>): DataSyncStatus?

    suspend fun getLatestDataSyncStatusForProvider(userIdentifier: Identifier<User>, providerIdentifier: Identifier<DataProvider>): DataSyncStatus?

    suspend fun updateDataSyncCacheEntryStates(toUpdate: List<DataSyncCacheEntryStateUpdate>)
    /**
     * Fetch statuses hang off a sync status by its identifier; saveDataSyncFetchStatus further
     * down writes a single one.
     */
    suspend fun getDataSyncFetchStatuses(dataSyncStatusId: Identifier<DataSyncStatus>): List<DataSyncFetchStatus>
    suspend fun saveDataSyncFetchStatuses(dataSyncFetchStatusList: List<DataSyncFetchStatus>)
    suspend fun deleteDataSyncStatus(dataSyncStatus: DataSyncStatus)


    /**
     * Sync logs are read back per data group identifier.
     */
    suspend fun saveReadDataGroupSyncLog(dataGroupSyncLog: ReadDataGroupSyncLog)
    suspend fun getReadDataGroupSyncLogs(dataGroupIdentifier: Identifier<ReadDataGroup>): List<ReadDataGroupSyncLog>


    /**
     * Nullable result, so callers handle an identifier with no stored request log.
     */
    suspend fun getDataQueryRequestLog(requestId: Identifier<DataQueryRequestLog>): DataQueryRequestLog?
    fun observeDataQueryRequestLogsWithResponsesByQuery(
        userIdentifier: Identifier<User>,
        query: String?,
        maxHistoricalDays: Int?
    ): Flow<List<DataQueryRequestLogWithResponses>>
    /**
     * Each element pairs a request log with its response logs.
     */
    fun observeDataQueryRequestLogsWithResponses(userIdentifier: Identifier<User>): Flow<List<DataQueryRequestLogWithResponses>>
    fun observeDataQueryRequestLogsInRange(
        userIdentifier: Identifier<User>,
        applicationId: String,
        afterFetchDate: Date?,
        beforeFetchDate: Date?
    ): Flow<List<DataQueryRequestLogWithResponses>>
    /**
     * Reads the DataQuery back out of a stored request log, the counterpart of
     * createDataQueryRequestLog, which stores a query with its connection and fetch date.
     */
    suspend fun getDataQueryFromLog(requestLog: DataQueryRequestLog): DataQuery
    suspend fun createDataQueryRequestLog(connection: Connection, query: DataQuery, fetchDate: Date): DataQueryRequestLog
    /**
     * Returns one nullable response log, while getDataQueryResponseLogs returns the full list for
     * the same request.
     */
    suspend fun getDataQueryResponseLog(requestId: Identifier<DataQueryRequestLog>): DataQueryResponseLog?
    suspend fun getDataQueryResponseLogs(requestId: Identifier<DataQueryRequestLog>): List<DataQueryResponseLog>
    /**
     * The identifiers come as a set, so a record appears at most once in the response log written.
     */
    suspend fun insertDataQueryResponseLog(requestId: Identifier<DataQueryRequestLog>, responseIds: Set<Identifier<EncryptedFHIRRRecord>>): DataQueryResponseLog
    suspend fun getProviderAuthLog(providerId: Identifier<DataProvider>, userIdentifier: Identifier<User>): ProviderAuthLog?
    fun observeAllProviderAuthLogs(): Flow<List<ProviderAuthLog>>
    fun observeProviderAuthLogsByStatus(userIdentifier: Identifier<User>, status: DataProviderAuthStatus): Flow<List<ProviderAuthLog>>
    /**
     * Keyed by provider identifier, so each emitted map holds at most one auth log per provider.
     */
    fun observeProviderAuthLogsByProvider(userIdentifier: Identifier<User>): Flow<Map<Identifier<DataProvider>, ProviderAuthLog>>

    fun observeProviderAuthLogs(userIdentifier: Identifier<User>): Flow<List<ProviderAuthLog>>
    suspend fun saveProviderAuthLog(providerAuthLog: ProviderAuthLog)
    /**
     * Neither this nor getLatestClientApplicationsSyncLog takes a user, unlike the provider auth
     * members.
     */
    suspend fun getLatestProvidersSyncLog(): ProvidersSyncLog?
    suspend fun saveProvidersSyncLog(log: ProvidersSyncLog)
    suspend fun getLatestClientApplicationsSyncLog(): ClientApplicationsSyncLog?
    suspend fun saveClientApplicationsSyncLog(log: ClientApplicationsSyncLog)
    suspend fun saveDataMigrationLog(log: DataMigrationLog)
    /**
     * Nullable list, so callers must handle both null and an empty list.
     */
    suspend fun getDataMigrationLogs(userId: String): List<DataMigrationLog>?
    suspend fun saveConvertUnreadableDataLog(log: ConvertUnreadableDataLog)
    suspend fun clearLogs()

    suspend fun saveDataSyncFetchStatus(fetchStatus: DataSyncFetchStatus)

    /**
     * One entry of a batch for updateDataSyncCacheEntryStates: it names a cache entry, its new
     * state, and an optional record identifier that may be null.
     */
    data class DataSyncCacheEntryStateUpdate(
        val identifier: Identifier<DataSyncCacheEntry>,
        val recordIdentifier: Identifier<EncryptedFHIRRRecord>?,
        val state: DataSyncCacheEntry.Status,
    )
}
