/*
 * Passes the user's identifier, the image uri and the context straight to UserRepository, which
 * does all of the storing.
 */
package org.bralaren.android.phr.domain.user

import android.content.Context
import android.net.Uri
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository

/**
 * Stores the image at uri as the user's profile picture.
 */
class SaveProfileImageUseCase(
    private val userRepository: UserRepository
) {
    /**
     * Returns whatever the repository's save returns.
     */
    suspend fun saveProfileImage(identifier: Identifier<User>, uri: Uri, context: Context) =
        userRepository.saveUserProfilePicture(identifier, uri, context)
}
