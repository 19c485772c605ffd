/*
 * Declares user access as observable streams, either Flow or Reactive Streams Publisher, plus
 * suspend one-shot reads and writes. Unlike UserLocalDataSource, updateUser returns nothing. A
 * profile picture is given as a Uri plus a Context, not as a Bitmap.
 */
package org.bralaren.android.phr.data.user

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import kotlinx.coroutines.flow.Flow
import org.reactivestreams.Publisher
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.util.Optional

interface UserRepository {

    fun observeCurrentUser(): Flow<User?>

    suspend fun getUser(identifier: Identifier<User>): User?

    suspend fun getPrimaryUser(): User?

    suspend fun getUserProfilePicture(
        identifier: Identifier<User>,
        type: ProfileImageSizeType
    ): Bitmap?

    suspend fun getCurrentUser(): User?

    fun observeUserList(): Publisher<List<User>>

    fun observeUserResults(): Publisher<Optional<User>>

    fun getCurrentUserResource(): Publisher<Optional<User>>

    suspend fun insertUser(user: User)

    /**
     * The data source's update returns an Int, but that value is not passed out here.
     */
    suspend fun updateUser(user: User)

    /**
     * No size type is passed in, so an implementation has to choose which ProfileImageSizeType
     * entries to write.
     */
    suspend fun saveUserProfilePicture(
        identifier: Identifier<User>,
        uri: Uri,
        context: Context
    )

}
