/*
 * Feeds a browsing screen with health record summaries grouped by date, data provider and record
 * type, using a request/response channel pair obtained from the browse use case. Each response
 * model goes to the LiveData, and then the view model sends back a request to load up to ten
 * summaries that still have no info, so details fill in over successive responses. When a search
 * query is set, each model is narrowed to summaries whose info text matches before it is
 * published. ensureInitialized must run before results or any request, and cancelJobs drops the
 * pair so a later ensureInitialized builds a new one.
 */
package org.bralaren.android.phr.ui.browse

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transform
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.model.ChannelPairWithLiveData
import org.bralaren.android.phr.browse.BrowseResourceSummaries
import org.bralaren.android.phr.browse.ResourceSummariesState
import org.bralaren.android.phr.browse.ResourceTypeBrowsingModel
import org.bralaren.android.phr.browse.ResourceSummariesForRecordType
import org.bralaren.android.phr.domain.resource.ResourceSummary
import org.bralaren.android.phr.domain.resource.ResourceSummary.ContainerResourceSummary
import org.bralaren.android.phr.domain.resource.ResourceSummary.SingleResourceSummary

class BrowseResourcesByDataTypeViewModel(
    private val getResourceSummariesForBrowsingByResourceTypeUseCase: BrowseResourceSummaries
) : ViewModel() {

    /**
     * Null means no filtering, and an empty query is stored as null so that clearing the search
     * shows everything.
     */
    private var searchQuery: String? = null
    /**
     * Holds the channel pair together with the LiveData built from its responses; it is null until
     * ensureInitialized runs and again after cancelJobs.
     */
    private var resultHolder: ChannelPairWithLiveData<ResourceSummariesState, ResourceTypeBrowsingModel>? = null

    /**
     * Throws if read before ensureInitialized or after cancelJobs.
     */
    val results: LiveData<ResourceTypeBrowsingModel>
        get() = resultHolder!!.liveData

    /**
     * Only the first call has an effect, so later calls with different record types keep the
     * existing pair.
     */
    fun ensureInitialized(context: Context, recordTypes: List<FHIRRecordType>) {
        if (resultHolder == null) {
            // Laboratory results pull in diagnostic reports, so [LaboratoryResults] becomes
            // [LaboratoryResults, DiagnosticReports].
            resultHolder = createChannelPairWithLiveData(
                context,
                recordTypes.toMutableList()
                    .apply { if (contains(FHIRRecordType.LaboratoryResults)) add(FHIRRecordType.DiagnosticReports) }
            )
        }
    }

    fun setSearchQuery(query: String?) {
        // The query is compared with the stored value, so an empty query while none is set still
        // passes, stores null again and re-sends a request.
        if (query == searchQuery) return
        searchQuery = if (query.isNullOrEmpty()) null else query
        // The producer then emits a fresh model, which is filtered with the new query on its way
        // out.
        getCurrentState()
    }

    fun getCurrentState() {
        viewModelScope.launch {
            // EmptyState names no summaries to load; it only prompts another response.
            sendRequest(ResourceSummariesState.EmptyState)
        }
    }

    fun cancelJobs() {
        resultHolder?.run {
            // Cancelling the responses and closing the request channel ends the pipeline built in
            // createChannelPairWithLiveData.
            channelPair.responseChannel.cancel()
            channelPair.requestChannel.close()
        }
        resultHolder = null
    }

    override fun onCleared() {
        super.onCleared()
        cancelJobs()
    }

    private fun createChannelPairWithLiveData(
        context: Context,
        recordTypes: List<FHIRRecordType>
    ) = getResourceSummariesForBrowsingByResourceTypeUseCase.browse(context, viewModelScope, recordTypes).let { channelPair ->
        ChannelPairWithLiveData(
            channelPair,
            channelPair.responseChannel.receiveAsFlow()
                .transform { value ->
                    emit(value)
                    // request a limited number of summaries whose info is not loaded yet
                    withContext(Dispatchers.Default) {
                        // withContext waits for this child, so the transform resumes only after
                        // the load request has been sent.
                        launch { emitLimitedResults(value) }
                    }
                }
                .map { value -> searchQuery?.let { filterResourceSummaries(value, it) } ?: value }
                .asLiveData()
        )
    }

    /**
     * Suspends until the request channel accepts the request, and throws once resultHolder is
     * null.
     */
    private suspend fun sendRequest(request: ResourceSummariesState) =
        resultHolder!!.channelPair.requestChannel.send(request)


    /**
     * Walks date, then record type, then summary, expanding each container into itself plus its
     * contained summaries. It keeps those with null info and takes the first ten across the whole
     * model, so a fully loaded model still sends an empty request.
     */
    private suspend fun emitLimitedResults(state: ResourceTypeBrowsingModel, limit: Int = 10) =
        sendRequest(
            ResourceSummariesState.LoadResourceSummaries(
                state.resourceSummaries.flatMap { date ->
                    date.resourceSummaries.flatMap { type ->
                        type.resourceSummaries.flatMap {
                            when (it) {
                                is SingleResourceSummary -> listOf(it)
                                is ContainerResourceSummary ->
                                    listOf(it) + it.containedResourceSummaryMap.values
                                else -> throw NoWhenBranchMatchedException()
                            }
                        }.filter { it.info == null }
                    }
                }.take(limit)
            )
        )


    /**
     * Rebuilds the model from the bottom up. A summary whose own info matches is kept whole, a
     * container that does not match keeps only its matching children, and record types and then
     * dates left with no summaries are dropped.
     */
    private fun filterResourceSummaries(state: ResourceTypeBrowsingModel, query: String) =
        ResourceTypeBrowsingModel.`copy$default`(
            state, false, null, state.resourceSummaries.mapNotNull { date ->
                date.copy(
                    date.date, date.dataProvider, date.resourceSummaries.mapNotNull { type ->
                        ResourceSummariesForRecordType.`copy$default`(
                            type, null, type.resourceSummaries.mapNotNull { summary ->
                                if (matchesQuery(summary, query)) summary
                                else when (summary) {
                                    is SingleResourceSummary -> null
                                    is ContainerResourceSummary -> {
                                        summary.containedResourceSummaryMap.values.filter {
                                            matchesQuery(it, query)
                                        }.takeIf { it.isNotEmpty() }?.let {
                                            // Rebuilds the contained map from the matching
                                            // children, keyed by identifier, and keeps all other
                                            // fields.
                                            summary.copy(
                                                summary.identifier, summary.userIdentifier, summary.containedRecordIds,
                                                it.associateBy { it.identifier }, summary.info
                                            )
                                        }
                                    }
                                    else -> throw NoWhenBranchMatchedException()
                                }
                            }.takeIf { it.isNotEmpty() } ?: return@mapNotNull null, 1, null
                        )
                    }.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
                )
            }, 3, null
        )

    /**
     * Case-insensitive substring test over the title, value, unit and status text. A summary whose
     * info is still null never matches, while "hba" matches a title "HbA1c".
     */
    private fun matchesQuery(summary: ResourceSummary, query: String): Boolean =
        summary.info?.let {
            it.titleText.contains(query, ignoreCase = true) ||
                it.valueText.contains(query, ignoreCase = true) ||
                it.unitText?.contains(query, ignoreCase = true) == true ||
                it.statusText.contains(query, ignoreCase = true)
        } ?: false
}
