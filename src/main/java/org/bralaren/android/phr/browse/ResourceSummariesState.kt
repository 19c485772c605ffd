package org.bralaren.android.phr.browse

import org.bralaren.android.phr.domain.resource.ResourceSummary

/**
 * EmptyState is one shared instance. LoadResourceSummaries compares by its list contents.
 */
sealed class ResourceSummariesState {

    object EmptyState : ResourceSummariesState()

    /**
     * The caller's list is kept as given, so later changes to that list alter equals and
     * hashCode.
     */
    data class LoadResourceSummaries(
        val loadingResourceSummaries: List<ResourceSummary>
    ) : ResourceSummariesState()
}
