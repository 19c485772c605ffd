/*
 * Turns changes of the current user and requests to refetch a profile picture into a stream of
 * MainActivityInfo values. invoke creates an unbounded request channel and an unbounded output
 * channel, plus a redux-style actor that owns the state and writes to the output channel. Two
 * coroutines in the caller's scope feed actions to the actor: one watches the repository's current
 * user, and one drains the request channel. The caller gets both ends as a ChannelPair. Closing
 * the output channel also closes the actor's input.
 */
package org.bralaren.android.phr.mainactivity

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.consume
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.ProfileImageSizeType
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.model.ChannelPair
import org.bralaren.android.phr.model.genericReduxActor
import timber.log.Timber

class GetMainActivityInfoUseCase(
    val userRepository: UserRepository
) {
    operator fun invoke(
        coroutineScope: CoroutineScope
    ): ChannelPair<MainActivityEvent, MainActivityInfo> {
        val request = Channel<MainActivityEvent>(capacity = Channel.UNLIMITED)
        val output = Channel<MainActivityInfo>(capacity = Channel.UNLIMITED)
        // Both producers below send only to this actor channel, so every state change goes through
        // the reducer, one action at a time.
        val actionChannel = MainActivityInfoActor.buildActor(coroutineScope, output)
        // Closing the output channel also closes the actor's input
        output.invokeOnClose {
            actionChannel.close(it)
        }
        setupActorChannel(coroutineScope, actionChannel)

        coroutineScope.launch {
            // consume cancels the request channel when this loop ends, whether it finishes
            // normally or fails.
            request.consume {
                for (it in this) {
                    requestHandler(it, actionChannel)
                }
            }
        }
        return ChannelPair(
            request,
            output
        )
    }

    private fun setupActorChannel(
        actorScope: CoroutineScope,
        sendChannel: SendChannel<MainActivityInfoActor.MainActivityInfoAction>
    ) {
        // distinctUntilChanged compares only identifiers, so emissions A, A' (same id, new
        // fields), B produce actions for A and B only. Field changes to the same user are not
        // forwarded.
        actorScope.launch(Dispatchers.Default) {
            userRepository.observeCurrentUser()
                .distinctUntilChanged { old, new ->
                    old?.identifier == new?.identifier
                }
                .collect {
                    it ?: return@collect
                    // UpdateUser is sent before the slow picture fetch, so the reducer clears the
                    // previous user's image first. The image that follows is matched to this
                    // user's id.
                    sendChannel.send(MainActivityInfoActor.MainActivityInfoAction.UpdateUser(it))
                    val bitmap = userRepository.getUserProfilePicture(
                        it.identifier,
                        ProfileImageSizeType.SMALL
                    )
                    sendChannel.send(
                        MainActivityInfoActor.MainActivityInfoAction.UpdateProfileImage(
                            userId = it.identifier,
                            image = bitmap
                        )
                    )
                }
        }
    }

    /**
     * Only RefetchProfileImage is handled here. It fetches the SMALL picture for the given id and
     * hands it to the actor, which drops it unless that id is still the current user.
     */
    private suspend fun requestHandler(
        event: MainActivityEvent,
        sendChannel: SendChannel<MainActivityInfoActor.MainActivityInfoAction>
    ) {
        when (event) {
            is MainActivityEvent.RefetchProfileImage -> {
                val userId = event.userId
                val bitmap = userRepository.getUserProfilePicture(
                    userId,
                    ProfileImageSizeType.SMALL
                )
                sendChannel.send(MainActivityInfoActor.MainActivityInfoAction.UpdateProfileImage(userId, bitmap))
            }
        }
    }

    companion object {
        /**
         * The class's simple name, computed on first access.
         */
        private val logTag by lazy { GetMainActivityInfoUseCase::class.java.simpleName }
    }

    private class MainActivityInfoActor private constructor() {

        /**
         * profileImage is null after every user switch until a matching UpdateProfileImage
         * arrives.
         */
        internal data class InternalState(
            val user: User?,
            val profileImage: Bitmap?
        )

        internal sealed class MainActivityInfoAction {
            object NoOp: MainActivityInfoAction()
            data class UpdateUser(
                val user: User
            ): MainActivityInfoAction()
            data class UpdateProfileImage(
                val userId: Identifier<User>,
                val image: Bitmap?
            ): MainActivityInfoAction()
        }

        companion object {

            @ExperimentalCoroutinesApi
            fun buildActor(
                coroutineScope: CoroutineScope,
                sendChannel: SendChannel<MainActivityInfo>
            ) = coroutineScope.genericReduxActor(
                initialState = InternalState(null, null),
                reducer = { state: InternalState, action: MainActivityInfoAction -> reduceState(state, action) },
                transformer = { state -> toOutput(state) },
                sendChannel = sendChannel,
                onClose = { Timber.i("Completed") }
            )

            private fun reduceState(
                state: InternalState,
                action: MainActivityInfoAction
            ): InternalState {
                // Each action returns a new or unchanged state; nothing is mutated in place.
                return when(action) {
                    is MainActivityInfoAction.NoOp -> state
                    is MainActivityInfoAction.UpdateUser ->
                        InternalState(user = action.user, profileImage = null)
                    is MainActivityInfoAction.UpdateProfileImage -> {
                        // Drops stale results. A fetch for user A that completes after
                        // UpdateUser(B) leaves B's state untouched.
                        if (action.userId == state.user?.identifier) state.copy(profileImage = action.image)
                        else state
                    }
                }
            }

            /**
             * Yields null while no user has been set, so no MainActivityInfo is built from the
             * initial state.
             */
            private fun toOutput(state: InternalState): MainActivityInfo? {
                return state.user?.let {
                    MainActivityInfo(
                        it,
                        state.profileImage
                    )
                }
            }

        }
    }
}
