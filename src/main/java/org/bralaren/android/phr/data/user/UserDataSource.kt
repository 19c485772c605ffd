package org.bralaren.android.phr.data.user

import android.graphics.Bitmap
import kotlinx.coroutines.m3.b
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.util.Optional
import p1.b.c

interface UserDataSource {

    fun getCurrentUserFlow(): b<User>

    fun observeUserResource(): c<Optional<User>>

    fun observeUsers(): c<List<User>>

    suspend fun getUser(identifier: Identifier<User>): User

    suspend fun getCurrentUser(): User

    suspend fun getProfileImage(identifier: Identifier<User>, sizeType: ProfileImageSizeType): Bitmap?

    suspend fun getPrimaryUser(): User

    /**
     * The Optional lets observers see that there is no current user, whereas getCurrentUser's
     * declared type is a non-null User.
     */
    fun observeCurrentUser(): c<Optional<User>>

    suspend fun updateUser(user: User)

    suspend fun deleteUser(user: User): Int

    suspend fun setProfileImage(identifier: Identifier<User>, image: Bitmap, sizeType: ProfileImageSizeType)

}
