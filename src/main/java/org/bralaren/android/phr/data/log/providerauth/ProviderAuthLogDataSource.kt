/*
 * Contract for saving and reading provider authorization logs, implemented over the DAO by
 * ProviderAuthLogLocalDataSource. Suspend methods answer once, while Flow methods keep emitting
 * updated lists.
 */
package org.bralaren.android.phr.data.log.providerauth

import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.user.User

interface ProviderAuthLogDataSource {

    suspend fun insert(providerAuthLog: ProviderAuthLog)
    /**
     * Returns null when the user has no successful log for that provider.
     */
    suspend fun getLatestSuccessful(
        providerId: Identifier<DataProvider>,
        userId: Identifier<User>,
    ): ProviderAuthLog?

    fun observeSuccessful(): Flow<List<ProviderAuthLog>>

    fun observeByUserIdAndStatus(userId: Identifier<User>, status: DataProviderAuthStatus): Flow<List<ProviderAuthLog>>

    fun observeByUserId(userId: Identifier<User>): Flow<List<ProviderAuthLog>>
}
