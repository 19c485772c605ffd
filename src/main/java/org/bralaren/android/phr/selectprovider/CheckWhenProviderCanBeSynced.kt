/*
 * Works out when a data provider may next be synced for a user. The inputs are the provider's
 * authentication log, the latest sync status and the provider's minimum refresh interval for the
 * refresh context. nextRefreshTime returns that time as a Date. canBeRefreshed reports true only
 * when the current time is strictly after it.
 */
package org.bralaren.android.phr.selectprovider

import java.util.Date

import org.bralaren.android.common.time.provider.TimeProvider
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderException
import org.bralaren.android.phr.data.dataprovider.DataProviderRefreshContext
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.log.LogRepository
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.worker.datafetch.FetchException

class CheckWhenProviderCanBeSynced(
    private val logRepository: LogRepository,
    private val dataProviderRepository: SMARTDataProviderRepository,
    private val timeProvider: TimeProvider
) {
    /**
     * Returns whether a data provider can be refreshed for the user
     * */
    suspend fun canBeRefreshed(dataProviderId: Identifier<DataProvider>,
                               userId: Identifier<User>,
                               refreshContext: DataProviderRefreshContext
    ) : Boolean {
        // This call is outside the try. NotAuthenticated and NotFound from nextRefreshTime pass
        // through to the caller unchanged.
        val nextRefreshDate = this.nextRefreshTime(
            dataProviderId,
            userId,
            refreshContext
        )

        // Only a failure while reading the clock or comparing the times is turned into
        // AbortedException.
        return try {
            timeProvider.now() > nextRefreshDate
        }
        catch (e: Throwable) {
            throw FetchException.AbortedException.INSTANCE
        }
    }

    /**
     * Returns the next valid time to perform a refresh in the given refresh context
     * @throws DataProviderException.NotAuthenticated if there is no record of provider
     *    authentication
     * @throws DataProviderException.NotFound if there is no data provider with id:
     *    `dataProviderId`
     * */
    suspend fun nextRefreshTime(dataProviderId: Identifier<DataProvider>,
                                userId: Identifier<User>,
                                refreshContext: DataProviderRefreshContext
    ) : Date {
        // Authentication is required. Without an auth log entry no refresh time exists, so
        // NotAuthenticated is thrown.
        val dataAuthDate = this.logRepository
            .getProviderAuthLog(
                dataProviderId,
                userId
            )
            ?.createDate ?:
            throw DataProviderException.NotAuthenticated(
                "No record of provider authentication"
            )

        val lastSyncedDate = this.logRepository
            .getLatestDataSyncStatusForProvider(
                userId,
                dataProviderId
            )


        // Suppose there has been no sync, or the last sync started before the latest
        // authentication (for example after re-authenticating). Then refreshing is allowed from
        // the authentication date, and the provider interval is not applied.
        if (lastSyncedDate == null || lastSyncedDate.startTime < dataAuthDate) {
            return dataAuthDate
        }

        val provider = this.dataProviderRepository
            .getDataProvider(
                dataProviderId
            )
            ?: throw DataProviderException.NotFound(
                "Provider $dataProviderId not found"
            )

        // The interval is in seconds, and its value depends on whether the refresh is active or
        // passive.
        val minRefreshInterval = when (refreshContext) {
            DataProviderRefreshContext.ACTIVE -> provider.minActiveAllowedRefreshIntervalSeconds
            DataProviderRefreshContext.PASSIVE -> provider.minPassiveAllowedRefreshIntervalSeconds
        }

        // Example: the last sync started at 1,000,000 ms and the interval is 3600 s, so the result
        // is 1,000,000 + 3,600,000 = 4,600,000 ms. Because canBeRefreshed uses a strict
        // comparison, a refresh at exactly that instant is still refused.
        return Date(lastSyncedDate.startTime.time + (minRefreshInterval * 1000))
    }
}
