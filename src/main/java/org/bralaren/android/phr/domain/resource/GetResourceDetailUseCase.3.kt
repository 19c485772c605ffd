package org.bralaren.android.phr.domain.resource

import android.content.Context
import app.validation.ValidationError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedUnreadableFHIRRecord
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.screenlock.ScreenLockRepository
import org.bralaren.android.phr.data.screenlock.ScreenLockStatus
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.model.ChannelPair
import org.bralaren.android.phr.domain.genericReduxActor
import org.bralaren.android.phr.domain.resource.GetResourceDetailUseCase.StateStore.InternalState
import org.bralaren.android.phr.domain.resource.GetResourceDetailUseCase.StateStore.RecordTypeSelection
import org.bralaren.android.phr.domain.resource.GetResourceDetailUseCase.StateStore.Update2
import org.bralaren.android.phr.ui.resource.ResourceDetailType

class GetResourceDetailUseCase(
    val userRepository: UserRepository,
    val dataProviderRepository: SMARTDataProviderRepository,
    val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
    private val uiResourceManager: ResourceSummarizer,
    private val screenLockRepository: ScreenLockRepository
) {

    /**
     * Wires up one detail screen. Requests sent on the returned first channel are handled by
     * requestHandler, and models arrive on the second channel. All coroutines live in
     * coroutineScope and stop when it is cancelled.
     */
    operator fun invoke(
        context: Context,
        coroutineScope: CoroutineScope,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        userIdentifier: Identifier<User>,
        resourceDetailType: ResourceDetailType
    ): ChannelPair<ResourceDetailState, ResourceDetailModel> {
        // Both channels are unbounded, so sends to them never suspend on a slow consumer.
        val requestChannel = Channel<ResourceDetailState>(Channel.UNLIMITED)
        val responseChannel = Channel<ResourceDetailModel>(Channel.UNLIMITED)
        val actor: SendChannel<Update2>
        val initialState = InternalState(
            userIdentifier = userIdentifier,
            recordIdentifier = recordIdentifier,
            currentUser = null,
            dataProvider = null,
            resourceDetailInfo = null,
            fhirRecordType = null,
            unreadableResourceErrors = null,
            renderingException = null
        )
        // The actor exists before any loader starts, so no update is sent without a receiver.
        actor = StateStore.createStateActor(
            coroutineScope,
            responseChannel,
            initialState
        )

        // Each UNLOCKED status reloads the detail as if a Default request had been sent.
        val lockStatusChannel = screenLockRepository.observeStatus()

        dispatchToActor(
            context,
            coroutineScope,
            actor,
            recordIdentifier,
            userIdentifier,
            resourceDetailType
        )


        with(coroutineScope) {
            launch {
                requestChannel.consumeEach {
                    // Receive request and send to actor.
                    requestHandler(
                        context,
                        it,
                        recordIdentifier,
                        userIdentifier,
                        actor,
                        resourceDetailType
                    )
                }
            }

            launch {
                // Reload the resource detail whenever the screen gets unlocked.
                lockStatusChannel.consumeEach {
                    when(it) {
                        ScreenLockStatus.UNLOCKED -> {
                            requestHandler(
                                context,
                                ResourceDetailState.Default,
                                recordIdentifier,
                                userIdentifier,
                                actor,
                                resourceDetailType
                            )
                        }
                        else -> {
                            // Non-UNLOCKED statuses skip only this element, and the loop keeps
                            // waiting for the next status.
                            return@consumeEach
                        }
                    }
                }
            }
        }

        return ChannelPair(requestChannel, responseChannel)
    }


    suspend fun requestHandler(
        context: Context,
        state: ResourceDetailState,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        userIdentifier: Identifier<User>,
        actor: SendChannel<Update2>,
        resourceDetailType: ResourceDetailType
    ) {
        // Only Default triggers a reload. Every other request state is dropped.
        when (state) {
            is ResourceDetailState.Default -> {
                try {
                    val resourceDetailPair = loadResourceDetail(
                        context,
                        fhirRecordsDataSourceRepository,
                        uiResourceManager,
                        recordIdentifier,
                        userIdentifier,
                        resourceDetailType
                    )
                    if (resourceDetailPair == null) {
                        return
                    }
                    // A reload refreshes only the detail info. The record type from the first load
                    // is kept, and a null result leaves the state unchanged.
                    actor.send(Update2.UpdateResourceDetailInfo(resourceDetailPair.first))

                } catch (e: Throwable) {
                    // Errors while loading are ignored here.
                }
            }

            else -> return
        }
    }

    fun dispatchToActor(
        context: Context,
        coroutineScope: CoroutineScope,
        actor: SendChannel<Update2>,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        userIdentifier: Identifier<User>,
        resourceDetailType: ResourceDetailType
    ) {
        // The type selects which set of loaders to start. Each loader launches its own coroutine
        // in the same scope.
        coroutineScope.launch(Dispatchers.Default) {
            when (resourceDetailType) {
                ResourceDetailType.READABLE -> {
                    setupReadableResourceFlows(
                        context,
                        coroutineScope,
                        userIdentifier,
                        recordIdentifier,
                        actor,
                    )
                }
                ResourceDetailType.UNREADABLE -> {
                    setupUnreadableResourceFlows(
                        context,
                        coroutineScope,
                        userIdentifier,
                        recordIdentifier,
                        actor,
                    )
                }
            }
        }
    }

    companion object {

        /**
         * Returns null when the record is missing or the summarizer yields no detail. Exceptions
         * from the repository or summarizer propagate to the caller.
         */
        suspend fun loadResourceDetail(
            context: Context,
            fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
            uiResourceManager: ResourceSummarizer,
            recordIdentifier: Identifier<EncryptedFHIRRRecord>,
            userIdentifier: Identifier<User>,
            resourceDetailType: ResourceDetailType
        ): Pair<ResourceDetailInfo, RecordTypeSelection>? = withContext(Dispatchers.Default) {
            when (resourceDetailType) {
                ResourceDetailType.READABLE -> {
                    val readableRecord =
                        fhirRecordsDataSourceRepository.getRecord(userIdentifier, recordIdentifier, decryptionNeeded = true)
                            ?: return@withContext null
                    val detail = uiResourceManager.toResourceDetail(context, readableRecord)
                    val recordType: RecordTypeSelection = if (detail == null) {
                        return@withContext null
                    } else {
                        // For readable records the category is taken from the FHIR resource type.
                        RecordTypeSelection.ByFhirType(readableRecord.resourceType)
                    }
                    Pair(
                        detail,
                        recordType
                    )
                }

                ResourceDetailType.UNREADABLE -> {
                    val unreadableRecord =
                        fhirRecordsDataSourceRepository.getUnreadableRecord(userIdentifier, recordIdentifier)

                    return@withContext if (unreadableRecord == null) {
                        return@withContext null
                    } else {
                        val detail = uiResourceManager.toResourceDetail(context, unreadableRecord)
                        if (detail == null) {
                            return@withContext null
                        } else {
                            Pair(
                                detail,
                                RecordTypeSelection.Unreadable()
                            )
                        }
                    }
                }
            }
        }

    }

    private fun setupReadableResourceFlows(
        context: Context,
        coroutineScope: CoroutineScope,
        userIdentifier: Identifier<User>,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        actor: SendChannel<Update2>
    ) {
        coroutineScope.launch(Dispatchers.Default) {
            try {
                val resourceDetailPair = loadResourceDetail(
                    context,
                    fhirRecordsDataSourceRepository,
                    uiResourceManager,
                    recordIdentifier,
                    userIdentifier,
                    resourceDetailType = ResourceDetailType.READABLE
                ) ?: return@launch

                // These are two separate updates, so a view can be emitted in between with info
                // but no type. That view has no resourceDetail and still counts as loading.
                actor.send(Update2.UpdateResourceDetailInfo(resourceDetailPair.first))
                actor.send(Update2.UpdateFHIRRecordType(resourceDetailPair.second))
            } catch (e: Throwable) {
                // Only this path sets renderingException, and no update ever clears it, so it
                // stays on every later model. Detail info already sent stays in place.
                actor.send(Update2.UpdateRenderingException(e))
            }
        }
    }

    private fun setupUnreadableResourceFlows(
        context: Context,
        coroutineScope: CoroutineScope,
        userIdentifier: Identifier<User>,
        recordIdentifier: Identifier<EncryptedFHIRRRecord>,
        actor: SendChannel<Update2>
    ) {

        // Loads the unreadable record, publishes its validation errors and follows its data provider.
        coroutineScope.launch(Dispatchers.Default) {
            // The errors start as null and stay null if the record is missing, because the early
            // return below skips every later update.
            actor.send(Update2.UpdateInvalidResourceErrors(null))
            val record = fhirRecordsDataSourceRepository.getUnreadableRecord(userIdentifier, recordIdentifier) ?: return@launch
            // Clearing the provider keeps the model loading until the provider flow's first
            // emission.
            actor.send(Update2.UpdateProvider(null))
            // A null reason and InsertionFailed both give an empty error set, and only
            // ValidationFailed carries the record's errors. Any other reason leaves the errors
            // null.
            when (record.unreadableReason) {
                null -> actor.send(Update2.UpdateInvalidResourceErrors(emptySet()))
                is EncryptedUnreadableFHIRRecord.UnreadableReason.InsertionFailed ->
                    actor.send(Update2.UpdateInvalidResourceErrors(emptySet()))
                is EncryptedUnreadableFHIRRecord.UnreadableReason.ValidationFailed ->
                    actor.send(Update2.UpdateInvalidResourceErrors(record.validationErrors.toSet()))
                else -> {
                }
            }
            // This collect runs until the scope is cancelled. Each emission, including null,
            // replaces the provider.
            dataProviderRepository.observeDataProvider(record.providerId)
                .flowOn(Dispatchers.IO)
                .collect {
                    actor.send(Update2.UpdateProvider(it))
                }
        }

        // Loads the resource detail of the unreadable record.
        coroutineScope.launch(Dispatchers.Default) {
            // This runs alongside the provider coroutine above, so updates from the two may
            // interleave. Each update touches its own fields, so their order does not matter.
            actor.send(Update2.UpdateResourceDetailInfo(null))
            actor.send(Update2.UpdateFHIRRecordType(null))
            try {
                val resourceDetailPair = loadResourceDetail(
                    context,
                    fhirRecordsDataSourceRepository,
                    uiResourceManager,
                    recordIdentifier,
                    userIdentifier,
                    resourceDetailType = ResourceDetailType.UNREADABLE
                ) ?: return@launch

                actor.send(Update2.UpdateResourceDetailInfo(resourceDetailPair.first))
                actor.send(Update2.UpdateFHIRRecordType(resourceDetailPair.second))

            } catch (e: Throwable) {
                actor.send(Update2.UpdateRenderingException(e))
            }
        }
    }

    class StateStore {

        /**
         * Each update replaces exactly one field, except UpdateCurrentUser, which also clears the
         * provider, detail info and record type.
         */
        sealed class Update2 {
            data class UpdateCurrentUser(val currentUser: User?) : Update2()
            data class UpdateProvider(val dataProvider: DataProvider?) : Update2()
            data class UpdateResourceDetailInfo(val resourceDetailInfo: ResourceDetailInfo?) : Update2()
            data class UpdateFHIRRecordType(val recordType: RecordTypeSelection?) : Update2()
            data class UpdateInvalidResourceErrors(val errors: Set<ValidationError>?) : Update2()
            data class UpdateRenderingException(val e: Throwable) : Update2()
        }

        sealed class RecordTypeSelection {
            class ByFhirType(val fhirType: FHIRRecordType) : RecordTypeSelection()
            class Unreadable : RecordTypeSelection()
        }

        /**
         * The two identifiers are fixed for the screen's lifetime. Every other field starts null
         * and is filled by updates.
         */
        data class InternalState(
            val userIdentifier: Identifier<User>,
            val recordIdentifier: Identifier<EncryptedFHIRRRecord>,
            val currentUser: User?,
            val dataProvider: DataProvider?,
            val resourceDetailInfo: ResourceDetailInfo?,
            val fhirRecordType: RecordTypeSelection?,
            val unreadableResourceErrors: Set<ValidationError>?,
            val renderingException: Throwable?
        )

        companion object StateReducer {
            private fun reduce(currentState: InternalState, update: Update2): InternalState {
                return when (update) {
                    is Update2.UpdateCurrentUser -> {
                        // A new user also clears the provider, detail info and record type.
                        currentState.copy(
                            currentUser = update.currentUser,
                            dataProvider = null,
                            resourceDetailInfo = null,
                            fhirRecordType = null
                        )
                    }
                    is Update2.UpdateProvider -> {
                        currentState.copy(dataProvider = update.dataProvider)
                    }
                    is Update2.UpdateResourceDetailInfo -> {
                        currentState.copy(resourceDetailInfo = update.resourceDetailInfo)
                    }
                    is Update2.UpdateFHIRRecordType -> {
                        currentState.copy(fhirRecordType = update.recordType)
                    }
                    is Update2.UpdateInvalidResourceErrors -> {
                        currentState.copy(unreadableResourceErrors = update.errors)
                    }
                    is Update2.UpdateRenderingException -> {
                        currentState.copy(renderingException = update.e)
                    }
                }
            }

            private fun toViewState(internalState: InternalState): ResourceDetailModel {
                with(internalState) {
                    // A null record type stays null, which keeps the model loading and without a
                    // detail.
                    val recordType = when (fhirRecordType) {
                        null -> null
                        is RecordTypeSelection.ByFhirType -> {
                            ResourceDetailCategory.fromRecordType(
                                fhirRecordType.fhirType
                            )
                        }
                        is RecordTypeSelection.Unreadable -> ResourceDetailCategory.Unreadable
                    }

                    // A detail is built only once info, provider and record type are all present.
                    // Null errors become an empty set here, so an empty set is shown both when the
                    // record has no errors and when they are not known.
                    val resourceDetail = if (resourceDetailInfo == null || dataProvider == null || recordType == null) {
                        null
                    } else {
                        ResourceDetail(
                            recordIdentifier = recordIdentifier,
                            ownerIdentifier = userIdentifier,
                            provider = dataProvider,
                            resourceDetailCategory = recordType,
                            resourceDetailInfo = resourceDetailInfo,
                            errors = unreadableResourceErrors ?: emptySet()
                        )

                    }

                    return ResourceDetailModel(
                        isLoading = currentUser == null || dataProvider == null || resourceDetailInfo == null || recordType == null,
                        isAuthenticated = currentUser?.identifier?.equals(
                            userIdentifier
                        ),
                        resourceDetail = resourceDetail,
                        renderingException = renderingException
                    )

                }
            }

            fun createStateActor(
                coroutineScope: CoroutineScope,
                sendChannel: SendChannel<ResourceDetailModel>,
                initialState: InternalState
            ): SendChannel<Update2> {
                // Each update is folded in through reduce, and the new state is turned into a
                // ResourceDetailModel through toViewState for sendChannel.
                return coroutineScope.genericReduxActor(
                    initialState = initialState,
                    reducer = { state: InternalState, update: Update2 -> reduce(state, update) },
                    viewStateMapper = { state: InternalState -> toViewState(state) },
                    sendChannel = sendChannel
                )
            }
        }
    }
}
