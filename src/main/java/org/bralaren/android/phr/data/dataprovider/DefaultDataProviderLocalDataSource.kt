/*
 * Wraps DataProviderDao for the data provider repository. Each suspend read and write is moved
 * onto ioDispatcher with withContext, while the observe methods return the DAO's flows unchanged.
 */
package org.bralaren.android.phr.data.dataprovider

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier

/**
 * Passing another dispatcher changes where every suspend call runs.
 */
class DefaultDataProviderLocalDataSource(
    private val dataProviderDao: DataProviderDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
): DataProviderLocalDataSource {

    /**
     * Returns null when the DAO finds no row for the identifier.
     */
    override suspend fun findByIdentifier(
        identifier: Identifier<DataProvider>
    ): DataProvider? = withContext(ioDispatcher) {
        return@withContext dataProviderDao.findByIdentifier(identifier = identifier)
    }

    override suspend fun insertAll(
        providers: List<DataProvider>
    ) = withContext(ioDispatcher) {
        dataProviderDao.insertAll(dataProviders = providers)
    }

    /**
     * Not suspend and not wrapped in withContext, so the thread that emits depends on the flow the
     * DAO builds.
     */
    override fun observeByIdentifier(
        providerId: Identifier<DataProvider>
    ): Flow<DataProvider?> {
        return dataProviderDao.observeByIdentifier(identifier = providerId)
    }

    override suspend fun findAll(
    ): List<DataProvider> = withContext(ioDispatcher) {
        return@withContext dataProviderDao.findAll()
    }

    override fun observeAll(
    ): Flow<List<DataProvider>> {
        return dataProviderDao.observeAll()
    }

}
