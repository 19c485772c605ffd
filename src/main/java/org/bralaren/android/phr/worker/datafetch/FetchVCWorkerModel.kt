/*
 * Fetches COVID-19 health cards for one user and provider from the online holder and stores them
 * under the synchronized time. The steps run strictly in order: take the time, look up the
 * provider, fetch, insert. A failure at any step throws and skips all later steps. As a result,
 * nothing is fetched or stored when time or the provider is unavailable.
 */
package org.bralaren.android.phr.worker.datafetch

import java.util.Date
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.phr.base.WorkerModel
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.domain.healthcards.FetchVCsUseCase
import org.bralaren.android.phr.domain.healthcards.InsertVCsUseCase
import org.bralaren.android.phr.selectprovider.DataProviderFetcher
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.HealthCardsHolder
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.HealthCardsRequest
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class FetchVCWorkerModel(
    private val getDataProviderUseCase: DataProviderFetcher,
    private val fetchVCsUseCase: FetchVCsUseCase,
    private val insertVCsUseCase: InsertVCsUseCase
) : WorkerModel() {

    companion object {
        private val FetchVCWorkerLogTag by lazy { FetchWorkerModel::class.java.simpleName }
    }

    suspend fun syncVCs(userId: Identifier<User>, providerId: Identifier<DataProvider>) {
        // The time is taken first, so the stored timestamp marks the start of the fetch, and a
        // missing time aborts before any provider lookup or network fetch.
        val syncTime = getSyncTime()
        // A null provider raises a plain Exception, not AbortedException, so callers can tell the
        // two failures apart.
        val dataProvider = suspendCoroutineUninterceptedOrReturn<DataProvider?> { getDataProviderUseCase.fetchDataProvider(providerId, it) }
            ?: throw Exception("Could not get data provider")
        val vcs = fetchVCsUseCase.invoke(
            userId,
            dataProvider,
            HealthCardsRequest.COVID_19,
            HealthCardsHolder.Online
        )
        // Stores the credentials under the providerId argument, not an ID taken from the fetched
        // provider.
        insertVCsUseCase.insertVCs(vcs, providerId, userId, syncTime)
    }

    @Throws(FetchException.AbortedException::class)
    private fun getSyncTime(): Date = SynchronizedTime.getTimeOrNull() ?: throw FetchException.AbortedException.INSTANCE
}
