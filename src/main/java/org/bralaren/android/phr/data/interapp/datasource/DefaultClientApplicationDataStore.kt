/*
 * Stores and reads client applications and their display metadata, running every DAO call on the
 * injected IO dispatcher. Display elements (app id, name and icon bitmap) are saved as metadata
 * rows that hold PNG bytes, and those bytes are decoded back into a bitmap on read. A
 * mutex-guarded in-memory map keyed by app id caches the decoded elements. getInterfaceElements
 * fills that map on a miss, and saveInterfaceElements writes to it after each insert. Icon
 * conversion failures surface as IconSerializationError, which reads turn into null.
 */
package org.bralaren.android.phr.data.interapp.datasource

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.dao.ClientApplicationDao
import org.bralaren.android.phr.data.interapp.dao.ClientApplicationMetadataDao
import org.bralaren.android.phr.data.interapp.models.ClientApplication
import org.bralaren.android.phr.data.interapp.models.ClientApplicationError
import org.bralaren.android.phr.data.interapp.models.ClientApplicationInterfaceElements
import org.bralaren.android.phr.data.interapp.models.ClientApplicationMetadata

class DefaultClientApplicationDataStore(
    private val clientApplicationDao: ClientApplicationDao,
    private val clientApplicationMetadataDao: ClientApplicationMetadataDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ClientApplicationDataStore {

    companion object {
        /**
         * Decodes the stored icon bytes into a bitmap; a null decode result and any exception
         * during decoding both end as IconSerializationError with the same message.
         */
        private fun toInterfaceElements(metadata: ClientApplicationMetadata): ClientApplicationInterfaceElements {
            val bitmap = try {
                BitmapFactory.decodeByteArray(metadata.icon, 0, metadata.icon.size)
                    ?: throw ClientApplicationError.IconSerializationError("Cannot build bitmap from stored value")
            } catch (th: Throwable) {
                // This also catches the error thrown just above for a null decode, so callers see
                // one error type whatever went wrong.
                throw ClientApplicationError.IconSerializationError("Cannot build bitmap from stored value")
            }

            return ClientApplicationInterfaceElements(metadata.appId, metadata.appName, bitmap)
        }

        private fun toMetadata(
            appId: String,
            appName: String,
            icon: Bitmap,
        ): ClientApplicationMetadata {
            // Encodes the bitmap as PNG into an in-memory stream, then wraps the bytes in a new
            // metadata row with a fresh random identifier and the current time as creation date;
            // any failure during compression becomes IconSerializationError.
            val iconByte = ByteArrayOutputStream().use { stream ->
                try {
                    icon.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    stream.toByteArray()
                } catch (th: Throwable) {
                    throw ClientApplicationError.IconSerializationError("Unable to build bitmap from drawable")
                }
            }

            return ClientApplicationMetadata(
                identifier = Identifier.createRandom(),
                appId = appId,
                icon = iconByte,
                appName = appName,
                createDate = Date(),
            )
        }
    }

    /**
     * Guards only the cache map; the DAO read in getInterfaceElements runs outside it, while
     * saveInterfaceElements holds it across the insert.
     */
    private val mutex = Mutex()
    /**
     * Keyed by app id, which is the package name here; nothing in this class removes entries.
     */
    private val interfaceElementsCache = hashMapOf<String, ClientApplicationInterfaceElements>()


    override suspend fun findByPackageName(packageName: String): ClientApplication? =
        withContext(ioDispatcher) {
            clientApplicationDao.findByPackageName(packageName)
        }

    override suspend fun observeByPackageName(packageName: String): Flow<ClientApplication?> =
        withContext(ioDispatcher) {
            clientApplicationDao.observeByPackageName(packageName)
        }

    override suspend fun insertApplications(applications: List<ClientApplication>) =
        withContext(ioDispatcher) {
            clientApplicationDao.insertAll(applications)
        }

    override suspend fun getInterfaceElements(packageName: String): ClientApplicationInterfaceElements? =
        withContext(ioDispatcher) {
            // The lock is released before the database read, so a slow lookup does not block other
            // cache users.
            mutex.withLock { interfaceElementsCache[packageName] }?.let {
                return@withContext it
            }

            val clientApplicationMetadata =
                clientApplicationMetadataDao.findByAppId(packageName) ?: return@withContext null

            // An undecodable icon yields null instead of an exception, and nothing is cached for
            // it, so the next call decodes again.
            val uiElements = try {
                toInterfaceElements(clientApplicationMetadata)
            } catch (th: ClientApplicationError.IconSerializationError) {
                return@withContext null
            }

            mutex.withLock {
                // Another coroutine may have filled the entry while this one was decoding; the
                // existing entry wins and is returned, otherwise the new one is stored and
                // returned.
                interfaceElementsCache[packageName] ?: uiElements.also { elements ->
                    interfaceElementsCache[packageName] = elements
                }
            }
        }

    override suspend fun getMetadataByAppIds(appIds: Set<String>): List<ClientApplicationMetadata> =
        withContext(ioDispatcher) {
            clientApplicationMetadataDao.findByAppIds(appIds)
        }

    override suspend fun saveInterfaceElements(elements: ClientApplicationInterfaceElements) =
        withContext(ioDispatcher) {
            // Conversion, insert and cache update share one lock, so the cache gains the entry
            // only after the insert returns; if conversion or insert throws, the cache is left
            // unchanged.
            mutex.withLock {
                val metadata = toMetadata(
                    appId = elements.appId,
                    appName = elements.name,
                    icon = elements.icon,
                )

                clientApplicationMetadataDao.insertMetadata(metadata)

                interfaceElementsCache[elements.appId] = elements
            }
        }

    suspend fun getClientApplication(identifier: Identifier<ClientApplication>): ClientApplication? =
        withContext(ioDispatcher) {
            clientApplicationDao.findByIdentifier(identifier)
        }

    suspend fun getClientApplications(): List<ClientApplication> =
        withContext(ioDispatcher) {
            clientApplicationDao.getAll()
        }
}
