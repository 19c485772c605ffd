package org.bralaren.android.phr.domain.user

import android.graphics.Bitmap
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.ProfileImageSizeType
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository

/**
 * Loads a user's profile picture at full size; null when none is stored.
 */
class GetProfileImageUseCase(
    private val userRepository: UserRepository
) {
    suspend fun getProfileImage(identifier: Identifier<User>): Bitmap? =
        userRepository.getUserProfilePicture(identifier, ProfileImageSizeType.FULL)
}
