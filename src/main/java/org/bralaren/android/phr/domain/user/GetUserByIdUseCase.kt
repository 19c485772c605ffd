package org.bralaren.android.phr.domain.user

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository

/**
 * Looks up one user; null when no user has that identifier.
 */
class GetUserByIdUseCase(
    private val userRepository: UserRepository
) {
    suspend fun getUserById(identifier: Identifier<User>): User? = userRepository.getUser(identifier)
}
