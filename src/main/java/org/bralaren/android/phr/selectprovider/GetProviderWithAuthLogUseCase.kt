/*
 * Fetches one user's authorization log for a provider and that provider, then pairs them into a
 * DataProviderWithAuthLog only when both lookups return a value.
 */
package org.bralaren.android.phr.selectprovider

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.updates.DataProviderWithAuthLog

class GetProviderWithAuthLogUseCase(
    private val logRepository: LogRepository,
    private val dataProviderRepository: SMARTDataProviderRepository,
) {

    suspend operator fun invoke(userId: Identifier<User>, providerId: Identifier<DataProvider>): DataProviderWithAuthLog? {
        // coroutineScope returns only after its async child completes, so the log lookup finishes
        // before the provider lookup below begins.
        val defLog =  coroutineScope {
            async {
                logRepository.getProviderAuthLog(providerId, userId)
            }
        }
        val defProvider = coroutineScope {
            async {
                dataProviderRepository.getDataProvider(providerId)
            }
        }

        val authLog = defLog.await()
        val provider = defProvider.await()
        // If either lookup yields null, such as when the user has no log for this provider, the
        // whole result is null rather than a partial pair.
        return if (authLog != null && provider != null)
            DataProviderWithAuthLog(
                provider,
                authLog
            )
        else
            null
    }
}
