/*
 * Declares the contract for reading and writing stored users and their profile pictures. It mixes
 * suspend one-shot calls with streams: a Kotlin Flow for the current user, and Reactive Streams
 * publishers for the current user, the user list and user results. The Optional wrappers let these
 * publishers signal absence, since Reactive Streams does not allow null elements.
 */
package org.bralaren.android.phr.data.user

import android.graphics.Bitmap
import kotlinx.coroutines.flow.Flow
import org.reactivestreams.Publisher
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.util.Optional

interface UserDataSource {

    fun getCurrentUserFlow(): Flow<User?>

    fun observeUserResults(): Publisher<Optional<User>>

    fun observeUserList(): Publisher<List<User>>

    suspend fun getUser(identifier: Identifier<User>): User?

    suspend fun getCurrentUser(): User?

    suspend fun getUserProfilePicture(identifier: Identifier<User>, type: ProfileImageSizeType): Bitmap?

    suspend fun getPrimaryUser(): User?

    /**
     * The Optional lets observers see that there is no current user.
     */
    fun observeCurrentUser(): Publisher<Optional<User>>

    suspend fun insertUser(user: User)

    suspend fun updateUser(user: User): Int

    suspend fun deleteUser(identifier: Identifier<User>)

    suspend fun saveUserProfilePicture(identifier: Identifier<User>, bitmap: Bitmap, type: ProfileImageSizeType)

}
