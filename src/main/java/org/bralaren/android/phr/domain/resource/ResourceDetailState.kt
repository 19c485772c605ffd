package org.bralaren.android.phr.domain.resource

/**
 * Requests the resource detail screen sends to GetResourceDetailUseCase.
 */
sealed class ResourceDetailState {
    object Default : ResourceDetailState()
}
