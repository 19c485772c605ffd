/*
 * Loads the user's small profile picture once and sends it to the store as an UpdateProfileImage
 * action.
 */
package org.bralaren.android.phr.accountsummary

import kotlinx.coroutines.channels.SendChannel
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.ProfileImageSizeType
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.user.UserRepository

internal suspend fun fetchProfileImageCoroutine(id: Identifier<User>, userRepository: UserRepository, outbox: SendChannel<GetAccountSummaryInfoUseCase.Store.Action>) {
    val imageBitmap = userRepository.getUserProfilePicture(id, ProfileImageSizeType.SMALL)
    // The send happens only after the fetch returns, so a throwing fetch sends nothing.
    outbox.send(GetAccountSummaryInfoUseCase.Store.Action.UpdateProfileImage(imageBitmap))
}
