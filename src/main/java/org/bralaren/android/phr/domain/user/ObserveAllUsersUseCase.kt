package org.bralaren.android.phr.domain.user

import io.reactivex.Flowable
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository

/**
 * Streams the list of every user on this device.
 */
class ObserveAllUsersUseCase(
    private val userRepository: UserRepository
) {
    fun observeAllUsers(): Flowable<List<User>> =
        Flowable.fromPublisher(userRepository.observeUserList())
}
