/*
 * Implements UserRepository mostly by passing calls straight to a UserDataSource, and the Flow and
 * reactive-streams Publisher observers come back unchanged. Only the profile picture methods do
 * extra work. Saving loads the image at the Uri once per ProfileImageSizeType with Glide, scales
 * it to that type's size and stores each bitmap. Reading runs the data-source call on the I/O
 * dispatcher.
 */
package org.bralaren.android.phr.data.user

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.util.Optional
import org.bralaren.android.phr.util.getGlideManager
import org.reactivestreams.Publisher

/**
 * Default implementation of [UserRepository] backed by a [UserDataSource].
 */
class DefaultUserRepository(
    private val userLocalDataSource: UserDataSource,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : UserRepository {
    override fun observeCurrentUser(): Flow<User?> = userLocalDataSource.getCurrentUserFlow()

    override suspend fun getUser(identifier: Identifier<User>): User? {
        return userLocalDataSource.getUser(identifier)
    }

    override suspend fun getPrimaryUser(): User? {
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

    override suspend fun saveUserProfilePicture(identifier: Identifier<User>, uri: Uri, context: Context) {
        withContext(ioDispatcher) {
            // Starts one async job per size type, and the jobs run at the same time. They are
            // children of the withContext scope, so awaitAll rethrows a failure and the other jobs
            // are cancelled. With FULL and SMALL, the picture is loaded twice, at 500 and 250
            // pixels.
            ProfileImageSizeType.values().map { sizeType ->
                async(Dispatchers.IO) {
                    // A single-argument override asks for a square of maxWidth by maxWidth, so
                    // with centerCrop a 1000x800 picture saved as SMALL comes out 250x250, cut
                    // from the middle. The memory cache is skipped, while DiskCacheStrategy.ALL
                    // caches on disk.
                    val future = getGlideManager(context)
                        .asBitmap()
                        .load(uri)
                        .centerCrop()
                        .apply(
                            RequestOptions()
                                .override(sizeType.maxWidth)
                                .skipMemoryCache(true)
                                .downsample(DownsampleStrategy.FIT_CENTER)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                        )
                        .submit()
                    try {
                        // get blocks this I/O thread until Glide finishes and throws if the load
                        // fails. In that case nothing is saved for this size, but the finally
                        // block still runs.
                        val scaledImage = future.get()

                        userLocalDataSource.saveUserProfilePicture(identifier, scaledImage, sizeType)
                    } finally {
                        // Released only after the data source has saved it, so the bitmap is still
                        // usable while it is stored.
                        getGlideManager(context).clear(future)
                    }
                }
            }.awaitAll()
        }
    }

    override suspend fun getUserProfilePicture(identifier: Identifier<User>, type: ProfileImageSizeType): Bitmap? {
        // Uses the injected dispatcher, which is Dispatchers.IO unless the caller passes another.
        return withContext(ioDispatcher) {
            userLocalDataSource.getUserProfilePicture(identifier, type)
        }
    }

    /**
     * This and the next two observers return the data source's Publishers as they are, so those
     * Publishers set the threading and when values are emitted.
     */
    override fun observeUserList(): Publisher<List<User>> = userLocalDataSource.observeUserList()

    override fun getCurrentUserResource(): Publisher<Optional<User>> = userLocalDataSource.observeCurrentUser()

    override fun observeUserResults(): Publisher<Optional<User>> = userLocalDataSource.observeUserResults()
}
