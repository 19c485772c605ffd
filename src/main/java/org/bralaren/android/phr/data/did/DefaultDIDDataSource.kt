/*
 * Adapts a DIDDao to DIDDataSource: the one-shot lookup and the insert move onto ioDispatcher,
 * which defaults to Dispatchers.IO and can be replaced through the constructor.
 */
package org.bralaren.android.phr.data.did

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User

/**
 * DIDDataSource backed by a DIDDao.
 */
class DefaultDIDDataSource(
    private val didDao: DIDDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : DIDDataSource {
    /**
     * No dispatcher switch happens here, so the returned Flow emits on whatever context the DAO's
     * Flow uses.
     */
    override fun observeByUserIdentifier(userIdentifier: Identifier<User>): Flow<CHDID?> =
        didDao.findByUserIdentifier(userIdentifier)

    override suspend fun findByShortIdentifier(shortIdentifier: String): CHDID? =
        withContext(ioDispatcher) {
            didDao.findByShortIdentifier(shortIdentifier)
        }

    override suspend fun insert(chdid: CHDID) = withContext(ioDispatcher) {
        didDao.insert(chdid)
    }
}
