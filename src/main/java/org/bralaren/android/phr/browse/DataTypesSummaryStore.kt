/*
 * Builds the data-type summary for the browse screen from repository flows, using an actor that
 * folds actions into one internal state. The processor watches the current user and, on each
 * change of identifier, cancels and awaits the previous user's collectors before sending a reset
 * action. It then starts collectors that forward sync events, record identifiers and, when health
 * cards are enabled, credential identifiers as actions. The reducer copies each into the state,
 * and the response step turns that state into per-type counts plus a loading flag.
 */
package org.bralaren.android.phr.browse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.BuildConfig
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEvent
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.model.GenericActorUseCase
import org.bralaren.android.phr.updates.GetUpdatesUseCase
import org.bralaren.android.phr.ui.browse.DataTypeViewType

class DataTypesSummaryStore(
    private val userRepository: UserRepository,
    dataProviderRepository: SMARTDataProviderRepository,
    private val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository
) : GenericActorUseCase<
        DataTypesState,
        DataTypesModel,
        DataTypesSummaryStore.SummaryContract.InternalState,
        DataTypesSummaryStore.SummaryContract.Action>() {

    override fun launchProcessor(
        coroutineScope: CoroutineScope,
        actor: SendChannel<SummaryContract.Action>
    ) {
        coroutineScope.launch(Dispatchers.Default) {
            var userJob: Job? = null
            // A change to the user object that keeps the same identifier is not passed on, so the
            // per-user collectors are not restarted for it. A switch between two null users is
            // also dropped.
            userRepository.observeCurrentUser()
                // Only react when the signed-in user's identifier changes
                .distinctUntilChanged { old, new ->
                    old?.identifier == new?.identifier
                }
                .flowOn(Dispatchers.IO)
                .collect { user ->
                    userJob?.cancelAndJoin()
                    // Sent only after the old job has been cancelled and joined, so no late action
                    // from the previous user's collectors can reach the reducer after this reset.
                    actor.send(SummaryContract.Action.UpdateCurrentUser(user))
                    // A null user leaves userJob null and starts nothing. Every collector is a
                    // child of this one launch, so the next cancelAndJoin stops all of them
                    // together.
                    userJob = user?.let { launch {
                        launch(Dispatchers.Default) {
                            // Each emission carries a whole list, and the reducer replaces the
                            // stored list with it rather than merging.
                            fhirRecordsDataSourceRepository.getSyncEvents(user.identifier)
                                //Ensure work is moved off the default thread pool
                                .flowOn(Dispatchers.IO)
                                .collect { dataSyncEvents ->
                                    actor.send(
                                        SummaryContract.Action.UpdateDataSyncEvents(
                                            dataSyncEvents
                                        )
                                    )
                                }
                        }

                        launch {
                            // The flow's result is stored as unreadableRecordIds. Because lists
                            // are compared as sets, an emission that only reorders the same
                            // identifiers is not forwarded.
                            fhirRecordsDataSourceRepository
                                .getAllRecordIdentifiers(user.identifier)
                                .distinctUntilChanged { old, new -> old.toSet() == new.toSet() }
                                .collect { unreadableRecordIds ->
                                    actor.send(
                                        SummaryContract.Action.UpdateUnreadableRecordIds(
                                            unreadableRecordIds
                                        )
                                    )
                                }
                        }

                        // When this flag is off, no credential collector runs, and
                        // verifiableCredentialIds stays null without holding back the loading
                        // flag.
                        if (BuildConfig.HEALTH_CARDS_ENABLED) {

                            launch {
                                fhirRecordsDataSourceRepository
                                    .getVerifiableCredentialIds(user.identifier)
                                    .distinctUntilChanged { old, new -> old.toSet() == new.toSet() }
                                    .collect { vcIds ->
                                        actor.send(
                                            SummaryContract.Action.UpdateVerifiableCredentialIds(vcIds)
                                        )
                                    }
                            }
                        }
                    } }
                }
        }
    }

    override fun getInitialState(): SummaryContract.InternalState {
        // Everything starts as null, so toViewState reports loading and buildSummaryItems returns
        // zero counts until all the data has arrived.
        return SummaryContract.InternalState(null, null, null)
    }

    override fun reduce(
        state: SummaryContract.InternalState,
        action: SummaryContract.Action
    ): SummaryContract.InternalState {
        return SummaryContract.reduce(state, action)
    }

    override suspend fun handleRequest(
        request: DataTypesState,
        actor: SendChannel<SummaryContract.Action>
    ) {
        requestHandler(request, actor)
    }

    override fun buildResponse(state: SummaryContract.InternalState): DataTypesModel {
        return SummaryContract.toViewState(state)
    }

    class SummaryContract {

        /**
         * Null in a list field means that data has not yet been received for the current user. An
         * empty list means it was received and holds nothing.
         */
        data class InternalState(
            val currentUser: User? = null,
            val dataSyncEvents: List<DataSyncEvent>?,
            val unreadableRecordIds: List<Identifier<EncryptedFHIRRRecord>>? = null,
            val verifiableCredentialIds: List<Identifier<EncryptedVerifiableCredential>>? = null
        )

        sealed class Action {
            object NoOpAction: Action()
            data class UpdateCurrentUser(val currentUser: User?): Action()
            data class UpdateDataSyncEvents(val dataSyncEvents: List<DataSyncEvent>) : Action()
            data class UpdateUnreadableRecordIds(val recordIds: List<Identifier<EncryptedFHIRRRecord>>) : Action()
            data class UpdateVerifiableCredentialIds(val vcIds: List<Identifier<EncryptedVerifiableCredential>>) : Action()
        }

        companion object {

            private val tag by lazy { SummaryContract::class.java.simpleName }

            private fun buildSummaryItems(
                dataSyncEvents: List<DataSyncEvent>?,
                unreadableRecordIds: List<Identifier<EncryptedFHIRRRecord>>?,
                vcIds: List<Identifier<EncryptedVerifiableCredential>>?
            ): List<DataTypeSummary> {

                // Real counts are computed only when every required list is present. Otherwise the
                // else branch returns the same items in the same order, all with a count of zero.
                return if (dataSyncEvents != null && unreadableRecordIds != null
                    && if (BuildConfig.HEALTH_CARDS_ENABLED) vcIds != null else true) {
                    val recordCountMap = mutableMapOf<FHIRRecordType, Int> ()

                    // Counts are summed over all sync events. For example, events with {A:3} and
                    // {A:2, B:1} give the map {A:5, B:1}.
                    dataSyncEvents.forEach {  dataSyncEvent ->
                        dataSyncEvent.recordCountsByType.forEach { entry ->
                            recordCountMap[entry.key] = (recordCountMap[entry.key] ?: 0) + entry.value
                        }
                    }

                    // A view type's count is the sum over its record types, with missing types
                    // counting as 0. With the map above, a view type covering A and B gets 6.
                    val viewTypeSummaries = DataTypeViewType.getVisibleTypes().map { dataTypeViewType ->
                        DataTypeSummary(
                            DataTypeSummary.SummaryType.DataType(dataTypeViewType),
                            dataTypeViewType.recordTypes.sumBy { recordCountMap[it] ?: 0 }
                        )
                    }

                    //Add Empty records and Error records in all group
                    val otherTypeSummaries = listOf(
                        DataTypeSummary(
                            DataTypeSummary.SummaryType.UnreadableRecords,
                            unreadableRecordIds.count()
                        )
                    ).let {
                        // Only in this branch can vcIds be null, since the check above does not
                        // require it when the flag is off. The null case is then counted as 0.
                        if (BuildConfig.HEALTH_CARDS_ENABLED) {
                            it.plus(
                                DataTypeSummary(
                                    DataTypeSummary.SummaryType.VerifiableCredentials,
                                    vcIds?.count() ?: 0
                                )
                            )
                        } else it
                    }
                    // Visible data types come first, then the unreadable-records item, then the
                    // credentials item when enabled. The else branch keeps this order.
                    viewTypeSummaries + otherTypeSummaries
                } else {
                    DataTypeViewType.getVisibleTypes().map { dataTypeViewType ->
                        DataTypeSummary(
                            DataTypeSummary.SummaryType.DataType(dataTypeViewType),
                            0
                        )
                    }.let {
                        it + DataTypeSummary(DataTypeSummary.SummaryType.UnreadableRecords, 0 )
                    }.let {
                        if(BuildConfig.HEALTH_CARDS_ENABLED) {
                            it.plus(DataTypeSummary( DataTypeSummary.SummaryType.VerifiableCredentials, 0))
                        }
                        else it
                    }
                }
            }

            fun reduce(
                state: InternalState,
                action: Action
            ): InternalState {
                // A user change builds a fresh state instead of copying, dropping the previous
                // user's lists so that old counts are never shown for the new user.
                return when (action) {
                    is Action.UpdateCurrentUser -> InternalState(action.currentUser, null, null, null)
                    is Action.UpdateDataSyncEvents -> state.copy(dataSyncEvents = action.dataSyncEvents)
                    is Action.UpdateUnreadableRecordIds -> state.copy(unreadableRecordIds = action.recordIds)
                    is Action.UpdateVerifiableCredentialIds -> state.copy(verifiableCredentialIds = action.vcIds)
                    is Action.NoOpAction -> { state }
                }
            }

            fun toViewState(state: InternalState): DataTypesModel {
                // This is stricter than the check in buildSummaryItems because it also requires a
                // current user. With no user signed in, the state stays marked as loading.
                val initialDataLoadComplete =
                        state.currentUser != null &&
                        state.dataSyncEvents != null &&
                        state.unreadableRecordIds != null &&
                        if(BuildConfig.HEALTH_CARDS_ENABLED) state.verifiableCredentialIds != null else true

                val dataTypeSummaries = buildSummaryItems(
                    state.dataSyncEvents,
                    state.unreadableRecordIds,
                    state.verifiableCredentialIds
                )

                // The first argument is the negation of the completeness check, so it is true
                // while any required piece is still missing.
                return DataTypesModel(
                    !initialDataLoadComplete,
                    state.currentUser,
                    dataTypeSummaries
                )
            }
        }
    }

    companion object {

        private val tag by lazy { GetUpdatesUseCase::class.java.simpleName }

        private suspend fun requestHandler(
            request: DataTypesState,
            actor: SendChannel<SummaryContract.Action>
        ) {
            // Idle is the only request handled. It sends NoOpAction, which the reducer returns
            // unchanged, so its only effect is one more pass through the actor.
            when (request) {
                is DataTypesState.Idle -> {
                    actor.send(SummaryContract.Action.NoOpAction)
                }
            }
        }
    }
}
