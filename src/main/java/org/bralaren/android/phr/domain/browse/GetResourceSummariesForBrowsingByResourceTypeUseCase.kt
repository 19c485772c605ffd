package org.bralaren.android.phr.domain.browse

import timber.log.Timber

import android.content.Context
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.domain.resource.ResourceSummary

class GetResourceSummariesForBrowsingByResourceTypeUseCase {

    private val logTag: String by lazy {
        GetResourceSummariesForBrowsingByResourceTypeUseCase::class.java.simpleName
    }

    class ResourceSummariesForBrowsingByResourceTypeActor {
        companion object {
            /**
             * Pairs are ordered by record type alone; the second element never affects the order.
             */
            private val recordTypeComparator = compareBy<Pair<FHIRRecordType, *>> { it.first }

            // Newest entries first
            private val newestFirstComparator = compareByDescending<BrowseEntry> { it.summary.date }

            fun buildActor(scope: CoroutineScope, initialState: State) = scope.stateActor(
                initialState = initialState,
                reducer = { state: State, action: Action -> reduce(state, action) },
                onStateChanged = { state: State -> handleStateChange(state) }
            )
        }
    }

    private fun setupActorChannel(
        scope: CoroutineScope,
        users: Flow<User?>,
        actionChannel: SendChannel<ResourceSummariesForBrowsingByResourceTypeActor.Action>,
        requests: ReceiveChannel<ResourceSummariesRequest>
    ) {
        scope.launch {
            // Only react when the signed-in user actually changes
            users.distinctUntilChanged { first, second -> first?.identifier == second?.identifier }
                .collect { user -> onUserChanged(user) }
        }.invokeOnCompletion { cause ->
            actionChannel.close(cause)
            requests.cancel()
        }
    }

    private suspend fun requestHandler(
        context: Context,
        request: ResourceSummariesRequest,
        actionChannel: SendChannel<ResourceSummariesForBrowsingByResourceTypeActor.Action>
    ) {
        val handler = CoroutineExceptionHandler { _, exception ->
            Timber.w(exception, "Caught exception")
        }
        coroutineScope {
            // Only Load requests are handled here; any other request type throws a
            // ClassCastException at this cast.
            val deferredSummaries = (request as ResourceSummariesRequest.Load).resourceSummaries.map { summary ->
                withContext(Dispatchers.IO) {
                    async(handler) {
                        // A record the repository cannot find yields null, so it is dropped below
                        // instead of failing the whole batch.
                        val resource = fhirRecordsDataSourceRepository.getResource(
                            summary.userIdentifier,
                            summary.recordIdentifier
                        ) ?: return@async null
                        withContext(Dispatchers.Default + handler) {
                            buildResourceSummary(context, resource, summary)
                        }
                    }
                }
            }
            // Failed or missing records are skipped
            val resourceSummaries = deferredSummaries.mapNotNull { deferred ->
                try {
                    deferred.await()
                } catch (e: Throwable) {
                    // One failed summary must not block the others, so its error is swallowed and
                    // the entry skipped.
                    null
                }
            }
            // An empty result sends no action, leaving the actor's state unchanged.
            if (resourceSummaries.size > 0) {
                actionChannel.send(
                    ResourceSummariesForBrowsingByResourceTypeActor.Action.AddResourceSummaries(resourceSummaries)
                )
            }
        }
    }
}
