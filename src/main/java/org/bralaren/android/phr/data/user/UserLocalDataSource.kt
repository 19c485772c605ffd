/*
 * Reads and writes users through a DAO, and profile pictures as byte arrays in a namespaced
 * key-value store. Most one-shot reads and writes are moved onto ioDispatcher, while the Flow and
 * Publisher getters return the DAO's streams unchanged. A picture is compressed to JPEG on save
 * and decoded back to a Bitmap on load. Both directions use the same key, built from the user
 * identifier and the size type, under the same namespace.
 */
package org.bralaren.android.phr.data.user

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import org.reactivestreams.Publisher
import org.bralaren.android.common.keyvaluestore.NamespacedKeyValueStore
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.util.Optional

class UserLocalDataSource internal constructor(
    private val userDao: UserDao,
    private val keyValueStore: NamespacedKeyValueStore,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : UserDataSource {

    /**
     * Each size type gets its own entry. For example, if the identifier renders as "42" and
     * maxWidth is 256, the key is "42.256".
     */
    private fun buildProfileImageKey(
        identifier: Identifier<User>,
        type: ProfileImageSizeType
    ): String {
        return "$identifier.${type.maxWidth}"
    }

    /**
     * Stream getters do no dispatcher switch, so the DAO's streams decide which thread they run
     * on.
     */
    override fun getCurrentUserFlow(): Flow<User?> {
        return userDao.observeCurrent()
    }

    override suspend fun getUser(identifier: Identifier<User>): User? {
        return withContext(ioDispatcher) {
            return@withContext userDao.getById(identifier)
        }
    }

    override suspend fun getPrimaryUser(): User? {
        return withContext(ioDispatcher) {
            return@withContext userDao.getPrimary()
        }
    }

    override fun observeUserList(): Publisher<List<User>> {
        return userDao.getAllSortedByDate()
    }

    override fun observeUserResults(): Publisher<Optional<User>> {
        return userDao.getPrimaryRx()
    }

    override suspend fun getUserProfilePicture(
        identifier: Identifier<User>,
        type: ProfileImageSizeType
    ): Bitmap? {
        // Returns null when nothing is stored under this key. BitmapFactory.decodeByteArray also
        // returns null when the bytes cannot be decoded as an image.
        return withContext(ioDispatcher) {
            val data = keyValueStore.get(
                buildProfileImageKey(identifier, type),
                "userprofileimage"
            ) ?: return@withContext null;

            return@withContext BitmapFactory.decodeByteArray(data, 0, data.size)
        }
    }

    /**
     * Unlike the other one-shot reads, this runs on the caller's coroutine context rather than
     * ioDispatcher.
     */
    override suspend fun getCurrentUser(): User? {
        return userDao.getCurrent()
    }

    override fun observeCurrentUser(): Publisher<Optional<User>> {
        return userDao.getCurrentRx()
    }

    override suspend fun insertUser(user: User) {
        withContext(ioDispatcher) {
            userDao.insertUser(user)
        }
    }

    override suspend fun updateUser(user: User): Int {
        return withContext(ioDispatcher) {
            return@withContext userDao.updateUser(user)
        }
    }

    override suspend fun saveUserProfilePicture(
        identifier: Identifier<User>,
        bitmap: Bitmap,
        type: ProfileImageSizeType
    ) {
        withContext(ioDispatcher) {
            val imageData: ByteArray;

            try {
                val baos = ByteArrayOutputStream()
                // Quality 100 is the highest JPEG quality setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                imageData = baos.toByteArray()
            } catch (t: Throwable) {
                // Any failure during compression is rethrown as a plain Exception, and the
                // original throwable is not attached as its cause.
                throw Exception("Unable to save profile image")
            }

            // The namespace must match the one in getUserProfilePicture, or the saved image will
            // not be found on read.
            keyValueStore.set(
                buildProfileImageKey(identifier, type),
                "userprofileimage",
                imageData
            )
        }
    }

    override suspend fun deleteUser(identifier: Identifier<User>) {
        withContext(ioDispatcher) {
            userDao.deleteUser(identifier)
        }
    }

    suspend fun deleteUsers() {
        withContext(ioDispatcher) {
            userDao.deleteAll()
        }
    }

    suspend fun setCurrentUser(identifier: Identifier<User>) {
        withContext(ioDispatcher) {
            userDao.setCurrentUser(identifier)
        }
    }

    companion object {
        private val TAG by lazy { UserLocalDataSource::class.java.simpleName }
    }

}
