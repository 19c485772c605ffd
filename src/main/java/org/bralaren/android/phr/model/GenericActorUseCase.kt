package org.bralaren.android.phr.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

/**
 * An "Actor" consists of a channel completely managed by a dedicated coroutine. In this pattern,
 * only that coroutine has direct access to a mutable variable (internal state), and updates are made
 * by sending "action" instructions through the channel.
 *
 * It is also a good place to launch side effects.
 */

abstract class GenericActorUseCase<RequestType, ResponseType, InternalState, Action> {
    /**
     * Connects an actor, that processes the incoming Actions and updates the internal state in the
     * process
     */
    private fun buildActor(
        scope: CoroutineScope,
        responseChannel: SendChannel<ResponseType>,
        state: InternalState
    ) =
        scope.genericReduxActor<Action, InternalState, ResponseType>(
            initialState = state,
            reducer = this::reduce,
            transformer = this::buildResponse,
            sendChannel = responseChannel
        )

    /**
     * Sets the initial state of the processor
     */
    abstract fun getInitialState(): InternalState
    /**
     * Dump the internal state to the client app when it changes
     */
    abstract fun buildResponse(state: InternalState): ResponseType
    /**
     * Processes an incoming request.
     *
     * Requests are handled one after another by a single coroutine launched in [invoke].
     */
    abstract suspend fun handleRequest(request: RequestType, channel: SendChannel<Action>)

    /**
     * Applies an action to the current state returning a new one that can be dumped in the response channel and fed for subsequent requests
     */
    abstract fun reduce(state: InternalState, action: Action): InternalState

    /**
     * Called once the actor is built, with the scope and the actor's action channel
     */
    abstract fun launchProcessor(
        scope: CoroutineScope,
        actionChannel: SendChannel<Action>
    )

    /**
     * Launches request and action processing coroutines, and returns the pair of request and
     * response channels in the process
     */
    fun invoke(
        coroutineScope: CoroutineScope,
    ): ChannelPair<RequestType, ResponseType> {
        // Unlimited buffers mean send never suspends, so requests and responses queue without
        // bound if the other side falls behind.
        val requestChannel = Channel<RequestType>(Channel.UNLIMITED)
        val responseChannel = Channel<ResponseType>(Channel.UNLIMITED)

        // The actor is built first so launchProcessor and the request loop get a live action
        // channel.
        val actionChannel: SendChannel<Action> = buildActor(
            coroutineScope,
            responseChannel,
            getInitialState()
        )

        // When the consumer closes the response channel, the actor's loop ends; after that, any
        // send to actionChannel throws.
        responseChannel.invokeOnClose { actionChannel.close(it) }
        launchProcessor(
            coroutineScope,
            actionChannel
        )

        coroutineScope.launch {
            // Requests are handled one at a time in arrival order, so a slow handleRequest delays
            // the next. An exception cancels requestChannel and ends this loop.
            requestChannel.consumeEach { request ->
                handleRequest(
                    request,
                    actionChannel
                )
            }
        }
        // The caller sends requests on the first channel and reads responses on the second.
        // Closing the request channel stops only the request loop.
        return ChannelPair(requestChannel, responseChannel)
    }
}
