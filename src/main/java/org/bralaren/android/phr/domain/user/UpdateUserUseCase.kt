package org.bralaren.android.phr.domain.user

import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository

/**
 * Saves a user: onboarding's new primary user is inserted, a known user's changes are updated.
 */
class UpdateUserUseCase(
    private val userRepository: UserRepository
) {
    suspend fun updateUser(user: User) =
        if (userRepository.getUser(user.identifier) == null) userRepository.insertUser(user)
        else userRepository.updateUser(user)
}
