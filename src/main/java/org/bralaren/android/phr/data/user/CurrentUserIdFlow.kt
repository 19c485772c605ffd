/*
 * Turns a flow of nullable users into a flow of their identifiers by wrapping the downstream
 * collector in CurrentUserIdFlowCollector. A null user yields a null identifier.
 */
package org.bralaren.android.phr.data.user

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.bralaren.android.phr.data.Identifier

class CurrentUserIdFlow(private val upstream: Flow<User?>) : Flow<Identifier<User>?> {
    @InternalCoroutinesApi
    override suspend fun collect(collector: FlowCollector<Identifier<User>?>) {
        upstream.collect(CurrentUserIdFlowCollector(collector))
    }
}
