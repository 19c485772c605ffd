package org.bralaren.android.phr.domain.resource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import org.bralaren.android.phr.model.genericReduxActor
import timber.log.Timber

/**
 * An actor that owns one state value: actions sent on [actions] are reduced into the state one
 * after another, and a snapshot of each new state is offered on [states], where only the newest
 * one is kept.
 */
class StateActor<State, Action>(
    scope: CoroutineScope,
    private val tag: String,
    initialState: State,
    private val reducer: (State, Action) -> State,
    private val snapshot: (State) -> State
) {
    private val stateChannel = Channel<State>(Channel.CONFLATED)

    val states: ReceiveChannel<State> = stateChannel

    val actions: SendChannel<Action> = scope.genericReduxActor(
        initialState = initialState,
        reducer = { state: State, action: Action -> reducer(state, action) },
        transformer = { state: State -> snapshot(state) },
        sendChannel = stateChannel,
        onClose = { Timber.d("$tag closed") }
    )
}

/**
 * A [StateActor] in this scope; [onStateChanged] gives the snapshot offered for each new state.
 */
fun <State, Action> CoroutineScope.stateActor(
    initialState: State,
    reducer: (State, Action) -> State,
    onStateChanged: (State) -> State
): StateActor<State, Action> = StateActor(this, "StateActor", initialState, reducer, onStateChanged)
