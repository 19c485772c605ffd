/*
 * Runs a periodic background job that fetches the issuer list through the IssuerClient resolved
 * from Koin, times the fetch and reports the duration as an analytics event. doWork moves to the
 * IO dispatcher, starts the sync as an async child of a nested scope and awaits it, so any exception
 * thrown inside the sync surfaces at await and reaches the catch blocks. Authentication errors and
 * socket timeouts ask WorkManager to retry, and every other Throwable ends the run as a failure.
 */
package org.bralaren.android.phr.worker.providersync

import org.bralaren.android.phr.analytics.AnalyticsEvent
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkerParameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.PHRApplication
import java.net.SocketTimeoutException
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit
import org.bralaren.android.common.supportserviceclients.appattestationservice.AppAttestationServiceClient
import timber.log.Timber

class IssuerSyncWorker(val context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {
    /**
     * The client is looked up on first use, so constructing the worker never touches the
     * application's services.
     */
    private val clientLazy = lazy { (context.applicationContext as PHRApplication).issuerClient }

    private fun getAnalytics() = getIssuerClient().getEventLogger()
    private fun getIssuerClient() = clientLazy.value

    private fun launchSync(scope: CoroutineScope, date: Date) = scope.async {
        val start = System.currentTimeMillis()
        // The returned count is only logged, and date is the moment doWork began, passed through
        // unchanged.
        val count = getIssuerClient().syncIssuers(context, date)
        Timber.e("Synced $count issuers")
        val end = System.currentTimeMillis()
        val timeCnt = end - start
        // The timing covers just the syncIssuers call: a start of 1000 and an end of 1450 log
        // "450" under timeMillis.
        logTiming(AnalyticsEvent.EVENT_ISSUER_LIST_SYNC_TIMING, timeCnt)
        Timber.d("Synced $count issuers in $timeCnt millis")
    }

    private fun logTiming(uxEventEnum: AnalyticsEvent, time: Long) {
        val params = HashMap<String, String>()
        params["timeMillis"] = time.toString()
        getAnalytics().logEvent(uxEventEnum, params)
    }

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            Timber.e("Doing work for issuer sync")
            try {
                val date = Date()
                val start = System.currentTimeMillis()
                coroutineScope { launchSync(this, date).await() }
                Timber.d("Synced all in ${System.currentTimeMillis() - start}")
                Result.success()
            } catch (e: AppAttestationServiceClient.AuthenticationException) {
                getAnalytics().logEvent(AnalyticsEvent.EVENT_ISSUER_LIST_AUTH_EXCEPTION)
                Result.retry()
            } catch (e: SocketTimeoutException) {
                Timber.d("A socket timeout occurred syncing issuers")
                getAnalytics().logEvent(AnalyticsEvent.EVENT_ISSUER_SOCKET_EXCEPTION)
                Result.retry()
            } catch (e: Throwable) {
                Timber.e(e, "An error occurred syncing issuers.")
                getAnalytics().logEvent(AnalyticsEvent.EVENT_ISSUER_EXCEPTION)
                Result.failure()
            }
        }
    }

    companion object {
        /**
         * Returns a request that repeats every given number of minutes; WorkManager raises
         * intervals below its minimum periodic interval, and enqueuing is left to the caller.
         */
        fun createRequest(minutes: Long): PeriodicWorkRequest =
            PeriodicWorkRequestBuilder<IssuerSyncWorker>(minutes, TimeUnit.MINUTES).build()
    }
}
