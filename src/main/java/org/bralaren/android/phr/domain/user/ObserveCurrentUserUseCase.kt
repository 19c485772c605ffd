package org.bralaren.android.phr.domain.user

import io.reactivex.Flowable
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository

/**
 * Streams the signed-in user; nothing is emitted while nobody is signed in.
 */
class ObserveCurrentUserUseCase(
    private val userRepository: UserRepository
) {
    fun observeCurrentUser(): Flowable<User> =
        Flowable.fromPublisher(userRepository.getCurrentUserResource())
            .filter { !it.isEmpty }
            .map { it.orNull()!! }
}
