/*
 * Obtains a UserRepository from ServiceLocatorImpl for the given context, registers it through
 * setUserRepository and returns that same instance.
 */
package org.bralaren.android.phr

import android.content.Context
import org.bralaren.android.phr.data.user.UserRepository

internal class UserRepositoryProvider(private val context: Context) : () -> UserRepository {
    override fun invoke(): UserRepository {
        val userRepository = ServiceLocatorImpl.instance.provideUserRepository(context)
        ServiceLocatorImpl.instance.setUserRepository(userRepository)
        return userRepository
    }
}
