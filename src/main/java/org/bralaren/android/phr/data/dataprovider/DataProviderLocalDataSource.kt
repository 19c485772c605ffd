/*
 * The contract for local provider storage, with the same lookups as DataProviderDao.
 * findByIdentifier returns null when nothing matches, and the observe methods return Flows.
 */
package org.bralaren.android.phr.data.dataprovider

import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier

interface DataProviderLocalDataSource {

    suspend fun findAll(): List<DataProvider>
    suspend fun findByIdentifier(identifier: Identifier<DataProvider>): DataProvider?

    suspend fun insertAll(provider: List<DataProvider>)

    fun observeAll(): Flow<List<DataProvider>>
    fun observeByIdentifier(identifier: Identifier<DataProvider>): Flow<DataProvider?>

}
