/*
 * Sends each user's identifier downstream, or null for a null user, and suspends until the
 * downstream emit returns.
 */
package org.bralaren.android.phr.data.user

import kotlinx.coroutines.flow.FlowCollector
import org.bralaren.android.phr.data.Identifier

class CurrentUserIdFlowCollector(private val downstream: FlowCollector<Identifier<User>?>) : FlowCollector<User?> {
    override suspend fun emit(value: User?) {
        downstream.emit(value?.identifier)
    }
}
