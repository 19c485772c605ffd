package org.bralaren.android.common.service

import java.io.Closeable
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

abstract class ServiceModel {
    private var scope: CoroutineScope? = null
    /**
     * While scope is null, each read builds a new scope with its own Job. Coroutines launched from
     * separate reads do not share cancellation.
     */
    val serviceModelScope: CoroutineScope
        get() = scope ?: CloseableCoroutineScope(Dispatchers.Default + Job())

    class CloseableCoroutineScope (context: CoroutineContext) : Closeable, CoroutineScope {
        override val coroutineContext: CoroutineContext = context

        // Cancelling the context's Job also cancels every coroutine launched in this scope.
        override fun close() {
            coroutineContext.cancel()
        }
    }

}
