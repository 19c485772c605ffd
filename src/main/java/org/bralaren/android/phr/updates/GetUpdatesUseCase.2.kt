package org.bralaren.android.phr.updates

import i.c.a.d
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.m3.b
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository

class GetUpdatesUseCase(private val userRepository: UserRepository) {

    /**
     * Collection runs in a child of the receiver scope, so cancelling the caller stops both the
     * stream and every job launched per user.
     */
    fun CoroutineScope.setupActorChannel(actorChannel: SendChannel<d>) {
        launch {
            userRepository.observeCurrentUser()
                .b { user: User? -> user?.identifier }
                .flowOn(Dispatchers.Default)
                .collect(UserUpdateCollector(this, actorChannel))
        }
    }

    /**
     * Forwards every current user (also none) to the actor and starts the per-user jobs.
     */
    private inner class UserUpdateCollector(
        private val scope: CoroutineScope,
        private val actorChannel: SendChannel<d>
    ) : FlowCollector<User?> {

        override suspend fun emit(value: User?) {
            val user = value
            // The actor gets every value, null included, and gets it before any per-user job
            // starts, because send suspends until the channel accepts it.
            actorChannel.send(d(user))
            // With no user there is nothing to sync, so no jobs start.
            if (user != null) {
                val currentUserIdentifier: Identifier<User> = user.identifier
                // These jobs run side by side, and a later user does not cancel them. They end
                // only with the scope.
                scope.launch { recordSyncBlockB(currentUserIdentifier.toString()) }
                scope.launch { recordSyncBlockC(currentUserIdentifier.toString()) }
                scope.launch { recordSyncBlockD(currentUserIdentifier.toString()) }
                scope.launch { interappElements(currentUserIdentifier.toString()) }
                scope.launch { providerAuthGroups(currentUserIdentifier.toString()) }
                scope.launch { dataSyncEvents(currentUserIdentifier.toString()) }
            }
        }
    }

}
