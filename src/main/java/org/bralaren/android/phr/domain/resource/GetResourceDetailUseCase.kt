package org.bralaren.android.phr.domain.resource

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import org.hl7.fhir.instance.model.api.IBaseReference
import org.hl7.fhir.instance.model.api.IBaseResource
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderRepository
import org.bralaren.android.phr.data.fhir.datasource.FHIRRecordsDataSourceRepository
import org.bralaren.android.phr.data.fhir.util.ResourceException
import org.bralaren.android.phr.data.fhir.util.inferRecordType
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.ui.resource.ResourceDetailType

/**
 * Feeds a ResourceDetailActor with the current user and the provider of the shown record, and
 * builds the detail summary for one resource.
 */
class GetResourceDetailUseCase(
    val dataProviderRepository: DataProviderRepository,
    val userRepository: UserRepository,
    private val fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository
) {

    class ResourceDetailActor {

        sealed class Action {
            class UpdateCurrentUser(
                val currentUser: User?,
            ): Action()
            class UpdateProvider(
                val dataProvider: DataProvider?
            ): Action()
        }

        data class State(
            val currentUser: User? = null,
            val dataProvider: DataProvider? = null,
        )

        sealed class RecordTypeSelection {
            class ByFhirType(val fhirType: FHIRRecordType): RecordTypeSelection()
            class Unreadable: RecordTypeSelection()
        }

        companion object {
            private val tag: String by lazy { ResourceDetailActor::class.java.simpleName }

            /**
             * The actor starts from an empty State, with both user and provider null, until the
             * first actions arrive.
             */
            fun buildActor(scope: CoroutineScope): StateActor<State, Action> =
                StateActor(
                    scope,
                    tag,
                    State(),
                    { state: State, action: Action -> reduce(state, action) },
                    { state: State -> snapshot(state) }
                )

            /**
             * Each action replaces exactly one field; a null payload clears that field rather than
             * being ignored.
             */
            private fun reduce(state: State, action: Action): State =
                when (action) {
                    is Action.UpdateCurrentUser -> state.copy(currentUser = action.currentUser)
                    is Action.UpdateProvider -> state.copy(dataProvider = action.dataProvider)
                }

            /**
             * copy() is shallow: the returned State is a new instance, but the User and
             * DataProvider objects are shared with the actor's state.
             */
            private fun snapshot(state: State): State = state.copy()
        }
    }

    fun setupActorChannel(
        applicationContext: Context,
        localScope: CoroutineScope,
        userIdentifier: Identifier,
        resourceIdentifier: Identifier,
        resourceType: ResourceDetailType,
        stateUpdateChannel: SendChannel<ResourceDetailActor.Action>
    ) {
        localScope.launch {
            // flowOn moves the upstream repository work to Dispatchers.Default; collect and the
            // channel sends run in localScope's context.
            userRepository
                .observeCurrentUser()
                .flowOn(Dispatchers.Default)
                // only react when the signed-in user actually changes
                .distinctUntilChanged { old: User?, new: User? -> old?.identifier == new?.identifier }
                .collect{ user: User? ->
                    stateUpdateChannel.send(ResourceDetailActor.Action.UpdateCurrentUser(user))
                    // Resource flows start only for the user the screen was opened for; the user
                    // update above is still sent for any other or null user.
                    if (user?.identifier == userIdentifier){
                        when (resourceType){
                            ResourceDetailType.READABLE ->
                                setupReadableResourceFlows(
                                    applicationContext,
                                    localScope,
                                    userIdentifier,
                                    resourceIdentifier,
                                    stateUpdateChannel
                                )
                            ResourceDetailType.UNREADABLE ->
                                setupUnreadableResourceFlows(
                                    applicationContext,
                                    localScope,
                                    userIdentifier,
                                    resourceIdentifier,
                                    stateUpdateChannel
                                )
                        }
                    }
                }
        }
    }

    private fun setupReadableResourceFlows(
        applicationContext: Context,
        localScope: CoroutineScope,
        userIdentifier: Identifier,
        resourceIdentifier: Identifier,
        stateChangeChannel: SendChannel<ResourceDetailActor.Action>
    ) {
        localScope.launch {
            fhirRecordsDataSourceRepository
                .observeRecord(userIdentifier, resourceIdentifier)
                .flowOn(Dispatchers.Default)
                .distinctUntilChanged { old, new -> old?.fetchedTime == new?.fetchedTime }
                .collect { fhirRecord ->
                    if (fhirRecord != null) {
                        // Launched separately so the provider collector does not suspend the
                        // record collector until the provider flow ends.
                        localScope.launch {
                            dataProviderRepository
                                .observeDataProvider(fhirRecord.providerId)
                                .flowOn(Dispatchers.Default)
                                .collect{ provider: DataProvider? ->
                                    stateChangeChannel.send(ResourceDetailActor.Action.UpdateProvider(provider))
                                }
                        }
                    }
                }
        }
    }

    private fun setupUnreadableResourceFlows(
        applicationContext: Context,
        localScope: CoroutineScope,
        userIdentifier: Identifier,
        resourceIdentifier: Identifier,
        stateChangeChannel: SendChannel<ResourceDetailActor.Action>
    ) {
        localScope.launch {
            fhirRecordsDataSourceRepository
                .observeUnreadableRecord(userIdentifier, resourceIdentifier)
                .flowOn(Dispatchers.Default)
                .distinctUntilChanged { old, new -> old?.fetchedTime == new?.fetchedTime }
                .collect { fhirRecord ->
                    if (fhirRecord != null) {
                        localScope.launch {
                            dataProviderRepository
                                .observeDataProvider(fhirRecord.providerId)
                                .flowOn(Dispatchers.Default)
                                .collect{ provider: DataProvider? ->
                                    stateChangeChannel.send(ResourceDetailActor.Action.UpdateProvider(provider))
                                }
                        }
                    }
                }
        }
    }

    companion object {
        /**
         * Returns the summary together with how the record type was classified, or null when the
         * resource cannot be loaded.
         */
        suspend fun getResourceDetailInfoAndFHIRRecordType(
            context: Context,
            fhirRecordsDataSourceRepository: FHIRRecordsDataSourceRepository,
            detailSummaryGenerator: ResourceSummarizer,
            userIdentifier: Identifier,
            detailInfoIdentity: Identifier,
            selectedDetailType: ResourceDetailType,
        ): Pair<ResourceDetailInfo, ResourceDetailActor.RecordTypeSelection>? =
            coroutineScope<Pair<ResourceDetailInfo, ResourceDetailActor.RecordTypeSelection>?> {
                // A missing resource makes the whole call return null before any summary or record
                // type is built.
                val resource: IBaseResource = when(selectedDetailType){
                    ResourceDetailType.READABLE ->
                        fhirRecordsDataSourceRepository.getReadableResource(userIdentifier, detailInfoIdentity)
                    ResourceDetailType.UNREADABLE ->
                        fhirRecordsDataSourceRepository.getUnreadableResource(userIdentifier, detailInfoIdentity)
                } ?: return@coroutineScope null

                // References are resolved against this user and this resource's identity, so they
                // are looked up in the context of the record being shown.
                val resourceReferenceResolver = object: ReferenceResolver{
                    override suspend fun resolveReference(
                        reference: IBaseReference,
                        recordType: FHIRRecordType?
                    ): IBaseResource? {
                        return fhirRecordsDataSourceRepository.resolveReference(
                            userIdentifier,
                            detailInfoIdentity,
                            reference,
                            recordType
                        )
                    }
                }

                val detailInfo = detailSummaryGenerator.buildSummary(
                    context,
                    resource,
                    resourceReferenceResolver
                )

                // inferRecordType throws ResourceException for resources it cannot map; these fall
                // back to Unreadable so the summary is still returned. Other exceptions propagate
                // to the caller.
                val recordType = try {
                    ResourceDetailActor.RecordTypeSelection.ByFhirType(resource.inferRecordType())
                }
                catch (exception: ResourceException){
                    ResourceDetailActor.RecordTypeSelection.Unreadable()
                }

                Pair(detailInfo, recordType)
            }
    }
}
