package org.bralaren.android.phr.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlin.coroutines.CoroutineContext

/**
 * General Actor with reduced redux capabilities
 *
 * In this pattern, the actor's channel is completely managed by a dedicated coroutine. This would be equivalent to the reduce portion in Redux
 *
 * "Side effects" are performed **after** the action has made it to the channel and the reducer has been invoked.
 */
fun <ActionType, InternalStateType, ExternalStateType> CoroutineScope.genericReduxActor(
    context: CoroutineContext = Dispatchers.Default,
    initialState: InternalStateType,
    reducer: suspend (InternalStateType, ActionType) -> InternalStateType,
    transformer: suspend (InternalStateType) -> ExternalStateType?,
    sendChannel: SendChannel<ExternalStateType>,
    onClose: ((Throwable?) -> Unit)? = null
) = actor<ActionType>(context = context, onCompletion =  onClose) {
    // Mutable state belongs only to teh coroutine of the actor
    var state = initialState
    // Iterate over each action coming into the channel. The channel gets closed at the source
    for (msg in channel) {
        // Receive the internal state and process it, then reply with the updated state
        state = reducer(state, msg)
        // Actions are reduced strictly one after another in this coroutine, so state needs no
        // lock. A null from transformer updates state but sends no response.
        transformer(state)?.let {
            // If sendChannel is closed this throws and ends the actor.
            sendChannel.send(it)
        }
    }
}
