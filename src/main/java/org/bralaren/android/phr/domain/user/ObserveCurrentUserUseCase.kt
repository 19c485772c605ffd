package org.bralaren.android.phr.domain.user

import io.reactivex.Flowable
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository

/**
 * The signed-in user as the store holds it now: one user, or nothing (the stream completes empty)
 * while nobody is signed in, so awaitFirstOrNull gives null.
 */
class ObserveCurrentUserUseCase(
    private val userRepository: UserRepository
) {
    fun observeCurrentUser(): Flowable<User> =
        Flowable.fromPublisher(userRepository.getCurrentUserResource())
            .take(1)
            .filter { !it.isEmpty }
            .map { it.orNull()!! }
}
