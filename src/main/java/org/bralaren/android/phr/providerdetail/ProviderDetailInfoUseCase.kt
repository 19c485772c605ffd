package org.bralaren.android.phr.providerdetail

import timber.log.Timber

import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog
import org.bralaren.android.phr.data.user.User
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A use case that represents an entity that observes
 * [ProviderDetailInfo] information for a given onscreen
 * experience. This [ProviderDetailInfo] information
 * depends on knowing details about a [DataProvider]
 * tied to a combination of [Identifier]s for the [User]
 * and the [DataProvider].
 *
 * This state is reflected by a single flow that has the
 * capacity to send messages to itself via a
 * [SendChannel] to update its own state and emit changes
 * to collectors of that flow.
 */
internal class ProviderDetailInfoUseCase(
    private val userRepository: UserRepository,
    private val logRepository: ProviderAuthLogRepository,
    private val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository
) {

    private val tag: String by lazy { ProviderDetailInfoUseCase::class.java.simpleName }

    /**
     * A [provider] refers directly to a [DataProvider]
     * object owned by a [user], the [lastAuthLog], the
     * last [ProviderAuthLog] of a successful authentication
     * against the [DataProvider], and [patientResource], the
     * local representation of patient information.
     */
    data class ProviderDetailInfo(
        val user: User,
        val provider: DataProvider,
        val lastAuthLog: ProviderAuthLog?,
        val lastDataSyncEventIdentifier: DataSyncEventIdentifier?,
        val lastNeedsAuthAuthLog: ProviderAuthLog?,
        val patientResource: IBaseResource?,
        val supportsHealthCards: Boolean,
        val userDid: Identifier<DID>,
        val connectedDid: Identifier<DID>?,
        val isRefreshing: Boolean
    )

    class ProviderDetailModels {

        /**
         * lastLog is the latest successful log of any status. Each of the other fields is the
         * latest successful log with one status: deleted, active or needsAuth.
         */
        data class ProviderAuthLogEvents(
            val lastLog: ProviderAuthLog?,
            val lastDisconnect: ProviderAuthLog?,
            val lastActive: ProviderAuthLog?,
            val lastNeedsAuth: ProviderAuthLog?
        )

        /**
         * user, provider, the DIDs, supportsHealthCards and lastDataSyncEventIdentifier are set
         * only by the initial state. No action changes them.
         */
        data class InternalState(
            val user: User,
            val provider: DataProvider,
            val authLogs: ProviderAuthLogEvents,
            val localPatientResource: IBaseResource?,
            val lastDataSyncEventIdentifier: DataSyncEventIdentifier?,
            val inProgressDataSyncEventIdentifiers: Set<DataSyncEventIdentifier>,
            val supportsHealthCards: Boolean,
            val userDID: Identifier<DID>,
            val connectedDID: Identifier<DID>?
        )

        sealed class UpdateAction {
            class UpdateProviderAuthLogEvents(val logs: ProviderAuthLogEvents) :
                UpdateAction()

            class UpdateLocalPatientResource(val resource: IBaseResource?) :
                UpdateAction()

            class UpdateInProgressDataSyncEventIdentifiers(val identifiers: Set<DataSyncEventIdentifier>) :
                UpdateAction()
        }

        companion object {

            /**
             * Builds the channel that receives [UpdateAction]s and the flow
             * of [ProviderDetailInfo] folded from them, starting at [initialState].
             */
            fun buildActor(
                initialState: InternalState
            ): Pair<SendChannel<UpdateAction>, Flow<ProviderDetailInfo>> {
                // An unlimited buffer means send never suspends, so the log and sync collectors
                // are not held back by a slow collector of the info flow.
                val actionChannel = Channel<UpdateAction>(Channel.UNLIMITED)
                actionChannel.invokeOnClose {
                    // Runs once, when the job's completion closes the channel.
                    Timber.i(ProviderDetailInfoUseCase::class.java.simpleName, "Completed")
                }
                // consumeAsFlow can be collected only once. scan emits initialState before any
                // action, so a collector gets ProviderDetailInfo straight away.
                val infoFlow = actionChannel.consumeAsFlow()
                    .scan(initialState) { state, action -> reduce(state, action) }
                    .map { state -> toProviderDetailInfo(state) }
                return actionChannel to infoFlow
            }

            private fun reduce(
                state: InternalState,
                action: UpdateAction
            ): InternalState {
                // Each action replaces one field whole. Nothing is merged, and the other fields
                // keep their values from initialState.
                return when (action) {
                    is UpdateAction.UpdateInProgressDataSyncEventIdentifiers ->
                        state.copy(inProgressDataSyncEventIdentifiers = action.identifiers)
                    is UpdateAction.UpdateProviderAuthLogEvents ->
                        state.copy(authLogs = action.logs)
                    is UpdateAction.UpdateLocalPatientResource ->
                        state.copy(localPatientResource = action.resource)
                }
            }

            /**
             * isRefreshing is true while any data sync event is in progress. lastDisconnect and
             * lastActive are not carried over into ProviderDetailInfo.
             */
            private fun toProviderDetailInfo(state: InternalState): ProviderDetailInfo =
                ProviderDetailInfo(
                    user = state.user,
                    provider = state.provider,
                    lastAuthLog = state.authLogs.lastLog,
                    lastDataSyncEventIdentifier = state.lastDataSyncEventIdentifier,
                    lastNeedsAuthAuthLog = state.authLogs.lastNeedsAuth,
                    patientResource = state.localPatientResource,
                    supportsHealthCards = state.supportsHealthCards,
                    userDid = state.userDID,
                    connectedDid = state.connectedDID,
                    isRefreshing = state.inProgressDataSyncEventIdentifiers.isNotEmpty()
                )
        }
    }

    /**
     * A [UseCase] depends directly on [launchProviderUpdates],
     * which will launch a coroutine tied to the given [CoroutineScope]
     * that under normal circumstances will cause that scope
     * to fail in the event a job within it failed.
     * Respectively, if this scope goes away,
     * [launchProviderUpdates] will be cancelled as a consequence.
     * Therefore, [launchProviderUpdates] will also close the
     * [SendChannel] tied to that job upon completion.
     */
    suspend fun launchProviderUpdates(
        identifier: Identifier<User>,
        providerIdentifier: Identifier<DataProvider>,
        scope: CoroutineScope,
        sendChannel: SendChannel<ProviderDetailModels.UpdateAction>
    ) {

        // launch returns at once, so this function does not wait for the updates to finish.
        val job = scope.launch {
            // Only a change of user identifier gets through, so re-emissions of the same user with
            // other changes do not launch the collectors again.
            userRepository
                .observeUser(identifier)
                .distinctUntilChanged { old, new -> old?.identifier == new?.identifier }
                .filterNotNull()
                .collect { user ->

                    launch {
                        logRepository
                            .getLogs(user.identifier)
                            .map { logsByAuthStatus ->
                                logsByAuthStatus.filter { authLog ->
                                    authLog.providerIdentifier == providerIdentifier && authLog.isSuccess()
                                }
                            }
                            .collect {
                                // Newest first, so the first entry overall and in each group below
                                // is the latest. groupBy keeps this order. For example, logs
                                // active at 10, needsAuth at 12 and active at 15 give lastLog
                                // active at 15, lastActive at 15 and lastNeedsAuth at 12.
                                val sortedSuccessfulAuthLogs = it.sortedByDescending { authLog ->
                                    authLog.createDate
                                }
                                val lastLogByStatus = sortedSuccessfulAuthLogs
                                    .groupBy { providerAuthLog -> providerAuthLog.authStatus }
                                    .mapValues { entry -> entry.value.firstOrNull() }
                                    .toMap()
                                val updateSuccessfulAuthLogs =
                                    ProviderDetailModels.ProviderAuthLogEvents(
                                        sortedSuccessfulAuthLogs.firstOrNull(),
                                        lastLogByStatus[DataProviderAuthStatus.deleted],
                                        lastLogByStatus[DataProviderAuthStatus.active],
                                        lastLogByStatus[DataProviderAuthStatus.needsAuth]
                                    )
                                val updateAction =
                                    ProviderDetailModels.UpdateAction.UpdateProviderAuthLogEvents(
                                        updateSuccessfulAuthLogs
                                    )
                                // Send the new state to any collectors.
                                sendChannel.send(updateAction)

                                // Only a connected provider has a locally stored patient resource.
                                when (sortedSuccessfulAuthLogs.firstOrNull()?.authStatus) {
                                    // Only the status of the latest successful log matters here.
                                    // If it is deleted or any other status, no lookup is made, and
                                    // any resource already in the state stays.
                                    DataProviderAuthStatus.needsAuth,
                                    DataProviderAuthStatus.active -> {
                                        try {
                                            val resource = fhirRecordsDataSourceRepository
                                                .getLocalPatientResource(user.identifier, providerIdentifier)
                                            // A null resource sends nothing, so the state keeps
                                            // the last resource it had.
                                            if (resource != null) {
                                                sendChannel.send(
                                                    ProviderDetailModels.UpdateAction.UpdateLocalPatientResource(resource)
                                                )
                                            }
                                        } catch (e: Throwable) {
                                            // A failed lookup is only logged, so one bad read does
                                            // not end the log collection.
                                            Timber.v("Exception retrieving patient resource locally $e")
                                        }
                                    }
                                    else -> Unit
                                }
                            }
                    }

                    // This runs alongside the log collector and sends on the same channel, so its
                    // actions and theirs can arrive in any order.
                    launch {
                        logRepository
                            .getInProgressDataSyncEventIdentifiers(user.identifier)
                            .collect { identifiers ->
                                sendChannel.send(
                                    ProviderDetailModels.UpdateAction.UpdateInProgressDataSyncEventIdentifiers(
                                        identifiers.toSet()
                                    )
                                )
                            }
                    }
                }
        }

        // Completion of the job, normal or failed, closes the channel and so ends the info flow. A
        // failure passes its cause on, so the collector sees the same exception rather than a
        // quiet end.
        job.invokeOnCompletion { cause -> sendChannel.close(cause) }

    }

}
