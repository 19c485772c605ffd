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
     * The first read builds a scope with its own Job and keeps it; later reads return the same
     * scope, so coroutines launched from it share cancellation.
     */
    val serviceModelScope: CoroutineScope
        get() = scope ?: CloseableCoroutineScope(Dispatchers.Default + Job()).also { scope = it }

    class CloseableCoroutineScope (context: CoroutineContext) : Closeable, CoroutineScope {
        override val coroutineContext: CoroutineContext = context

        // Cancelling the context's Job also cancels every coroutine launched in this scope.
        override fun close() {
            coroutineContext.cancel()
        }
    }

}
