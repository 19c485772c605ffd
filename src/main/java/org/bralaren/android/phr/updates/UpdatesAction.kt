package org.bralaren.android.phr.updates

/**
 * Requests the updates screen sends to GetUpdatesUseCase.
 */
sealed class UpdatesAction {
    object Idle : UpdatesAction()
}
