package org.bralaren.android.phr.domain.user

import org.bralaren.android.phr.data.user.UserRepository
import org.bralaren.android.phr.util.filterConsecutiveDuplicates
import io.reactivex.Flowable

class HasPrimaryUserUseCase(
    private val userRepository: UserRepository
) {
    /**
     * This reads the primary user once. It is true whenever any primary user exists, while the
     * stream below skips repeated values.
     */
    suspend fun get(): Boolean {
        val primaryUser = userRepository.getPrimaryUser()
        return primaryUser != null
    }

    /**
     *  Returns a stream of boolean values indicating if there is a primary user or not.
     */
    fun primaryUserObservable(): Flowable<Boolean> =
        Flowable.fromPublisher(userRepository.observeUserResults()).map { !it.isEmpty }.filterConsecutiveDuplicates()
}
