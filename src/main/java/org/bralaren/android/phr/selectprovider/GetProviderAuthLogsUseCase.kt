/*
 * Reads a user's provider authorization logs from the log repository, either as a one-shot list
 * for a status or as the single log for one provider.
 */
package org.bralaren.android.phr.selectprovider

import kotlinx.coroutines.flow.first

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog
import org.bralaren.android.phr.data.user.User

class GetProviderAuthLogsUseCase(
    private val logRepository: LogRepository,
) {
    /**
     * Takes only the first emission of the observed flow, suspending until it arrives, then keeps
     * the logs whose isSuccess() returns true.
     */
    suspend fun getAll(userId: Identifier<User>, status: DataProviderAuthStatus): List<ProviderAuthLog> =
        logRepository.observeProviderAuthLogsByStatus(userId, status).first().filter {
            it.isSuccess()
        }

    /**
     * The repository takes providerId first and userId second, the reverse of this method's own
     * parameter order.
     */
    suspend fun getAuthLog(userId: Identifier<User>, providerId: Identifier<DataProvider>): ProviderAuthLog? =
        logRepository.getProviderAuthLog(providerId, userId)

}
