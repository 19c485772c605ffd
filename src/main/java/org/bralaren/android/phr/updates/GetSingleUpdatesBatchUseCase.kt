package org.bralaren.android.phr.updates

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import java.util.Date
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.fhir.datagroup.models.DataProxyForFHIRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.interapp.models.AuthorizationConsent
import org.bralaren.android.phr.data.interapp.models.ClientApplicationInterfaceElements
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.data.interapp.models.ConnectionType
import org.bralaren.android.phr.data.interapp.repository.InterappRepository
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLogWithResponses
import org.bralaren.android.phr.data.screenlock.ScreenLockRepository
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.domain.resource.ReferenceResolver
import org.bralaren.android.phr.domain.resource.ResourceSummarizer
import org.bralaren.android.phr.domain.resource.ResourceSummary
import org.bralaren.android.phr.model.ChannelPair
import org.bralaren.android.phr.ui.browse.DataTypeViewType

/**
 * Loads one updates batch, the records of one provider's sync event or of one day's data queries
 * by one app, as a [SyncSummary], and fills in resource summaries as [ResourceLoadCommand]s ask
 * for them. Written from its callers (AppViewModelFactory, SingleUpdatesBatchViewModel).
 */
class GetSingleUpdatesBatchUseCase(
    val userRepository: UserRepository,
    val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
    val logRepository: LogRepository,
    val dataProviderRepository: SMARTDataProviderRepository,
    val interappRepository: InterappRepository,
    private val uiResourceManager: ResourceSummarizer,
    private val screenLockRepository: ScreenLockRepository,
) {

    /**
     * Messages the updates actors (DataSyncEventsLambda, SetupDailySummaryActor) send to their
     * channel.
     */
    sealed class ActorMessage {
        sealed class DataSyncMessage : ActorMessage() {
            data class UpdatesBatch(val records: List<DataProxyForFHIRRecord>) : DataSyncMessage()
            data class ProviderUpdate(val provider: DataProvider?) : DataSyncMessage()
            data class UserEvent(val user: User?) : DataSyncMessage()
        }

        sealed class DailySummaryEvent : ActorMessage() {
            data class StringArgEvent(val appId: String) : DailySummaryEvent()
            data class UserEvent(val user: User?) : DailySummaryEvent()
            data class ConnectionEvent(val connection: Connection) : DailySummaryEvent()
            data class ConsentEvent(val consent: AuthorizationConsent) : DailySummaryEvent()
            data class RecordLogsEvent(val logs: List<DataQueryRequestLogWithResponses>) : DailySummaryEvent()
            object EmptyEvent : DailySummaryEvent()
        }
    }

    /** The span of [day] in the device's time zone: its start and the start of the next day. */
    fun getDateRange(day: LocalDate): Pair<Date, Date> {
        val zone = ZoneId.systemDefault()
        return DateTimeUtils.toDate(day.atStartOfDay(zone).toInstant()) to
            DateTimeUtils.toDate(day.plusDays(1).atStartOfDay(zone).toInstant())
    }

    /** The span of the day, in the device's time zone, that [date] falls on. */
    fun getDateRange(date: Date): Pair<Date, Date> =
        getDateRange(DateTimeUtils.toInstant(date).atZone(ZoneId.systemDefault()).toLocalDate())

    /**
     * The lab results of the batch that no diagnostic report of the batch references, or null
     * when there are none.
     */
    fun List<DataProxyForFHIRRecord>.getUnreportedLabResults(): List<DataProxyForFHIRRecord>? {
        val reported = filter { it.fhirRecordType == FHIRRecordType.DiagnosticReports }
            .flatMap { it.referencedResourceIds ?: emptyList() }.toSet()
        return filter { it.fhirRecordType == FHIRRecordType.LaboratoryResults && it.resourceIdFromProvider !in reported }
            .takeIf { it.isNotEmpty() }
    }

    /**
     * The provider resource ids the batch's records reference but the batch does not hold, or
     * null when there are none.
     */
    fun List<DataProxyForFHIRRecord>.getSharedIds(): List<String>? {
        val held = map { it.resourceIdFromProvider }.toSet()
        return flatMap { it.referencedResourceIds ?: emptyList() }.distinct().filter { it !in held }
            .takeIf { it.isNotEmpty() }
    }

    /**
     * A null proxies list means the batch's records have not been read yet.
     */
    private data class State(
        val user: User? = null,
        val provider: DataProvider? = null,
        val proxies: List<DataProxyForFHIRRecord>? = null,
        val requestedRecordCount: Int = 0,
        val connection: ConnectionType? = null,
        val interfaceElements: ClientApplicationInterfaceElements? = null,
        val summaries: Map<Identifier<EncryptedFHIRRRecord>, ResourceSummary> = emptyMap(),
    )

    /**
     * The response channel is conflated: a slow reader only sees the latest summary. Closing the
     * request channel stops the resource loading; the batch's collectors end with [scope].
     */
    fun createUpdatesBatch(
        appContext: Context,
        scope: CoroutineScope,
        syncSummaryRequest: SyncSummaryRequest
    ): ChannelPair<ResourceLoadCommand, SyncSummary> {
        val requestChannel = Channel<ResourceLoadCommand>(Channel.UNLIMITED)
        val responseChannel = Channel<SyncSummary>(Channel.CONFLATED)
        val state = MutableStateFlow(State())

        scope.launch(Dispatchers.Default) {
            state.collect { responseChannel.trySend(toSyncSummary(syncSummaryRequest, it)) }
        }
        scope.launch(Dispatchers.IO) {
            // A change of user drops the previous user's batch.
            userRepository.observeCurrentUser().collectLatest { user ->
                state.value = State(user = user)
                if (user != null) loadBatch(user, syncSummaryRequest, state)
            }
        }
        scope.launch(Dispatchers.IO) {
            requestChannel.consumeEach { command ->
                when (command) {
                    is ResourceLoadCommand.LoadResourceSummaries ->
                        loadResourceSummaries(appContext, command, state)
                    // Re-sends the current summary.
                    is ResourceLoadCommand.IdleLoad -> responseChannel.trySend(toSyncSummary(syncSummaryRequest, state.value))
                    else -> Unit
                }
            }
        }
        return ChannelPair(requestChannel, responseChannel)
    }

    private suspend fun loadBatch(user: User, request: SyncSummaryRequest, state: MutableStateFlow<State>) {
        when (request) {
            is SyncSummaryRequest.DataSyncEventRequest -> runTogether(
                {
                    dataProviderRepository.observeDataProvider(request.dataSyncEventIdentifier.providerId).collect { provider ->
                        state.update { it.copy(provider = provider) }
                    }
                },
                {
                    // The feed collapses a provider's syncs into one event per day, so the batch is
                    // that day's fetches from the provider (as DataSyncEventsLambda reads it).
                    val (from, to) = getDateRange(request.dataSyncEventIdentifier.fetchedTime)
                    fhirRecordsDataSourceRepository.getRecordsInDateRange(user.identifier, request.dataSyncEventIdentifier.providerId, from, to).collect { proxies ->
                        state.update { it.copy(proxies = proxies, requestedRecordCount = proxies.size) }
                    }
                }
            )
            is SyncSummaryRequest.DataQueryDaySummaryRequest -> runTogether(
                {
                    val zone = ZoneId.systemDefault()
                    val after = DateTimeUtils.toDate(request.day.atStartOfDay(zone).toInstant())
                    val before = DateTimeUtils.toDate(request.day.plusDays(1).atStartOfDay(zone).toInstant())
                    logRepository.observeDataQueryRequestLogsInRange(user.identifier, request.appId, after, before)
                        .collect { logs ->
                            val recordIds = logs.flatMap { it.accessedRecordIdentifiers }.toSet()
                            val proxies = fhirRecordsDataSourceRepository.getRecords(user.identifier, recordIds).first()
                            state.update { it.copy(proxies = proxies, requestedRecordCount = recordIds.size) }
                        }
                },
                {
                    interappRepository.observeConnection(user.identifier, request.appId).collect { connection ->
                        // The connection is paired with its earliest consent, or counts as revoked
                        // when it is gone or none of its consents is stored.
                        val earliestConsent = connection?.let { interappRepository
                            .getAuthorizationConsents(it.authorizationConsentIdentifiers)
                            .minByOrNull { it.createDate } }
                        val connectionType = if (connection != null && earliestConsent != null) ConnectionType.Existing(connection, earliestConsent)
                            else ConnectionType.Revoked(request.appId)
                        state.update { it.copy(connection = connectionType) }
                    }
                },
                {
                    val elements = runCatching { interappRepository.getInterfaceElements(request.appId) }.getOrNull()
                    state.update { it.copy(interfaceElements = elements) }
                }
            )
            else -> throw IllegalArgumentException("Unknown updates batch request $request")
        }
    }

    /**
     * Builds the summary of every requested record; a record that cannot be read or summarised is
     * handed to the command's failedRecordFetch.
     */
    private suspend fun loadResourceSummaries(
        appContext: Context,
        command: ResourceLoadCommand.LoadResourceSummaries,
        state: MutableStateFlow<State>
    ) {
        command.recordIds.forEach { recordId ->
            val summary = try {
                val resource = fhirRecordsDataSourceRepository.getResource(command.userId, recordId)
                    ?: throw IllegalStateException("No record $recordId")
                val resolver = object : ReferenceResolver {
                    override suspend fun resolveReference(reference: IBaseReference, recordType: FHIRRecordType?): IBaseResource? {
                        return fhirRecordsDataSourceRepository.resolveReference(command.userId, recordId, reference, recordType ?: return null)
                    }
                }
                ResourceSummary.SingleResourceSummary(
                    recordId,
                    command.userId,
                    uiResourceManager.buildSummaryInfo(appContext, resource, resolver)
                )
            } catch (e: Exception) {
                command.failedRecordFetch.invoke(recordId)
                null
            }
            summary?.let { state.update { it.copy(summaries = it.summaries + (recordId to summary)) } }
        }
    }

    private fun toSyncSummary(request: SyncSummaryRequest, state: State): SyncSummary {
        val isLoading = state.user == null || state.proxies == null
        val proxies = state.proxies ?: emptyList()
        // One group per visible data type that holds records of the batch, in the visible order.
        val dataTypeWithSummaries = DataTypeViewType.getVisibleTypes().mapNotNull { viewType ->
            proxies.filter { viewType.recordTypes.contains(it.fhirRecordType) }
                .map { state.summaries[it.recordIdentifier] ?: ResourceSummary.SingleResourceSummary(it.recordIdentifier, it.userId, null) }
                .takeIf { it.isNotEmpty() }
                ?.let { DataTypeWithSummaries(viewType, it) }
        }
        return when (request) {
            is SyncSummaryRequest.DataSyncEventRequest -> SyncSummary.DataSyncEventSummary(
                isLoading,
                state.user,
                state.provider,
                request.dataSyncEventIdentifier.fetchedTime,
                dataTypeWithSummaries
            )
            is SyncSummaryRequest.DataQueryDaySummaryRequest -> SyncSummary.DataQuerySummary(
                isLoading,
                state.user,
                request.day,
                state.requestedRecordCount,
                dataTypeWithSummaries,
                state.connection,
                state.interfaceElements,
                // Accessed records that are no longer stored.
                state.requestedRecordCount > proxies.size
            )
            else -> throw IllegalArgumentException("Unknown updates batch request $request")
        }
    }

    /**
     * Runs the blocks side by side and returns when all have ended.
     */
    private suspend fun runTogether(vararg blocks: suspend () -> Unit) {
        coroutineScope { blocks.forEach { block -> launch { block() } } }
    }
}
