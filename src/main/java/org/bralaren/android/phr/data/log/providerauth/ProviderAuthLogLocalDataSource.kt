/*
 * Implements the data source over ProviderAuthLogDao. One-shot calls move onto ioDispatcher, and
 * Flow queries are handed through unchanged. Successful logs are selected with the same "success"
 * literal that ProviderAuthLog's init accepts.
 */
package org.bralaren.android.phr.data.log.providerauth

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.user.User

/**
 * ioDispatcher defaults to Dispatchers.IO but can be replaced, for example with a test dispatcher.
 */
class ProviderAuthLogLocalDataSource internal constructor(
    private val providerAuthLogDao: ProviderAuthLogDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ProviderAuthLogDataSource {

    /**
     * A duplicate identifier makes the DAO's ABORT insert throw, and that exception reaches the
     * caller.
     */
    override suspend fun insert(providerAuthLog: ProviderAuthLog) = withContext(ioDispatcher) {
        providerAuthLogDao.insert(providerAuthLog)
    }

    override suspend fun getLatestSuccessful(
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>
    ): ProviderAuthLog? = withContext(ioDispatcher) {
        providerAuthLogDao.findLatestByProviderUserStatus(providerId, userId, "success")
    }

    /**
     * Outside the interface; the dispatcher switch matters here because findByUserId blocks.
     */
    suspend fun getAll(userId: Identifier<User>): List<ProviderAuthLog> = withContext(ioDispatcher) {
        providerAuthLogDao.findByUserId(userId)
    }

    /**
     * The returned Flow runs its query only when collected, so no withContext is needed.
     */
    override fun observeSuccessful(): Flow<List<ProviderAuthLog>> {
        return providerAuthLogDao.observeByStatusString("success")
    }

    override fun observeByUserIdAndStatus(
        userId: Identifier<User>,
        status: DataProviderAuthStatus
    ): Flow<List<ProviderAuthLog>> {
        // Passes the enum constant's name string to match against the auth_status column.
        return providerAuthLogDao.observeByUserIdAndAuthStatus(userId, status.name)
    }

    override fun observeByUserId(userId: Identifier<User>): Flow<List<ProviderAuthLog>> {
        return providerAuthLogDao.observeByUserId(userId)
    }
}
