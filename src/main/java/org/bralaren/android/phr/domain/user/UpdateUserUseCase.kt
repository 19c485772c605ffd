package org.bralaren.android.phr.domain.user

import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository

/**
 * Saves changes to a user.
 */
class UpdateUserUseCase(
    private val userRepository: UserRepository
) {
    suspend fun updateUser(user: User) = userRepository.updateUser(user)
}
