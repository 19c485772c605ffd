package org.bralaren.android.phr.data.user

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.bumptech.glide.load.o.j
import com.bumptech.glide.load.q.d.l
import com.bumptech.glide.r.h
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.util.Optional
import org.bralaren.android.phr.util.getGlideManager
import p1.b.c

/**
 * Default implementation of [UserRepository] backed by a [UserDataSource].
 */
class DefaultUserRepository(
    private val userLocalDataSource: UserDataSource,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : UserRepository {
    override fun observeCurrentUser(): Flow<User?> = userLocalDataSource.currentUserFlow

    override suspend fun getUser(identifier: Identifier<User>): User {
        return userLocalDataSource.getUser(identifier)
    }

    override suspend fun getPrimaryUser(): User {
        return userLocalDataSource.getPrimaryUser()
    }

    override suspend fun getCurrentUser(): User? {
        return userLocalDataSource.getCurrentUser()
    }

    override suspend fun insertUser(user: User) {
        userLocalDataSource.insertUser(user)
    }

    override suspend fun updateUser(user: User) {
        userLocalDataSource.updateUser(user)
    }

    /**
     * Stores one copy of the picture for each ProfileImageSizeType. Every size is loaded in its
     * own async, and the call returns only after all of them are saved.
     */
    override suspend fun saveUserProfilePicture(identifier: Identifier<User>, uri: Uri, context: Context) {
        withContext(ioDispatcher) {
            // Each size blocks its own IO thread while it loads, so the loads run side by side. If
            // any size fails, awaitAll rethrows that failure.
            ProfileImageSizeType.values().map { sizeType ->
                async(Dispatchers.IO) {
                    val scaledImage = context.getGlideManager()
                        .g()
                        .P0(uri)
                        .I0()
                        .b(
                            h()
                                .U(sizeType.maxWidth)
                                .f0(true)
                                .i(l.a)
                                .f0(true)
                                .h(j.a)
                        )
                        .E0()
                        .get()

                    userLocalDataSource.saveUserProfilePicture(identifier, scaledImage, sizeType)
                    // Recycled only after the data source has saved it, so the bitmap is still
                    // usable while it is stored.
                    scaledImage.recycle()
                }
            }.awaitAll()
        }
    }

    override suspend fun getUserProfilePicture(identifier: Identifier<User>, type: ProfileImageSizeType): Bitmap {
        // Runs the read on ioDispatcher, which the constructor lets tests replace.
        return withContext(ioDispatcher) {
            userLocalDataSource.getUserProfilePicture(identifier, type)
        }
    }

    override fun getAllUsers(): c<List<User>> = userLocalDataSource.allUsers

    override fun getCurrentUserResource(): c<Optional<User>> = userLocalDataSource.currentUserResource

    override fun observeUserResource(): c<Optional<User>> = userLocalDataSource.userResource
}
