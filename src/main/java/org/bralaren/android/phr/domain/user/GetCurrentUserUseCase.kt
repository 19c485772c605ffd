package org.bralaren.android.phr.domain.user

import io.reactivex.Flowable
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.util.Optional

/**
 * Reads the user who is signed in on this device.
 */
class GetCurrentUserUseCase(
    private val userRepository: UserRepository
) {
    suspend fun getCurrentUser(): User? = userRepository.getCurrentUser()

    /**
     * Emits the current user, or an empty value while nobody is signed in, on every change.
     */
    fun observeCurrentUser(): Flowable<Optional<User>> =
        Flowable.fromPublisher(userRepository.getCurrentUserResource())
}
