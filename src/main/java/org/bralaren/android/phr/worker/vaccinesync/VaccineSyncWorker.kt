/*
 * Runs a periodic background job that syncs vaccines through the app's VaccineRepository,
 * times the whole run and reports the result through the app's analytics. doWork switches to
 * the IO dispatcher, starts the issuer sync as a child async of that scope and waits for it, then
 * logs a timing event. Authentication errors and socket timeouts ask WorkManager to retry. Any
 * other throwable ends the run as failed.
 */
package org.bralaren.android.phr.worker.vaccinesync

import org.bralaren.android.phr.analytics.AnalyticsEvent
import org.bralaren.android.phr.analytics.AnalyticsEvent.EVENT_VACCINE_EXCEPTION
import org.bralaren.android.phr.analytics.AnalyticsEvent.EVENT_VACCINE_LIST_AUTH_EXCEPTION
import org.bralaren.android.phr.analytics.AnalyticsEvent.EVENT_VACCINE_LIST_SYNC_TIMING
import org.bralaren.android.phr.analytics.AnalyticsEvent.EVENT_VACCINE_SOCKET_EXCEPTION
import org.bralaren.android.phr.analytics.AnalyticsTracker
import org.bralaren.android.phr.data.vaccine.VaccineRepository
import org.bralaren.android.phr.data.log.LogStatus
import org.bralaren.android.phr.data.log.vaccinesync.VaccineSyncLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkerParameters
import org.bralaren.android.phr.PHRApplication
import java.net.SocketTimeoutException
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit
import org.bralaren.android.common.supportserviceclients.appattestationservice.AppAttestationServiceClient
import timber.log.Timber

class VaccineSyncWorker (private val context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    /**
     * Resolved on first access, which may come from doWork or from the eventLogger getter.
     */
    private val vaccineApi: VaccineRepository by lazy { (context.applicationContext as PHRApplication).vaccineRepository }
    private val syncLog by lazy { (context.applicationContext as PHRApplication).vaccineSyncLog }

    /**
     * Fetched from vaccineApi on every access rather than stored.
     */
    private val eventLogger: AnalyticsTracker
        get() = AnalyticsTracker

    /**
     * The date passed in is the run's start time. Errors from syncIssuers are held in the returned
     * Deferred until await rethrows them in doWork.
     */
    private fun launchIssuerSync(scope: CoroutineScope, date: Date): Deferred<Unit> {
        return scope.async {
            var issuerCount = 0
            val startTimeIssuers = System.currentTimeMillis()
            // Each attempt is logged at the run's start time, as the issuer sync logs its own.
            val vaccines = try {
                vaccineApi.syncVaccines()
            } catch (e: Throwable) {
                syncLog.insert(VaccineSyncLog(date, LogStatus.Failure(e.localizedMessage ?: e.toString())))
                throw e
            }
            syncLog.insert(VaccineSyncLog(date, LogStatus.Success(vaccines.map { it.toString() })))
            issuerCount = vaccines.size
            Timber.e("Synced $issuerCount issuers")
            val timeIssuer = System.currentTimeMillis() - startTimeIssuers
            Timber.d("Synced $issuerCount issuers in $timeIssuer millis")
        }
    }

    /**
     * The caller passes the total run time despite the parameter name. The map holds one key with
     * the decimal string, so 1500 becomes "1500".
     */
    private fun logTimedEvent(event: AnalyticsEvent, timeIssuer: Long) {
        val params = HashMap<String, String>()
        params["timeMillis"] = timeIssuer.toString()
        eventLogger.logEventWithParams(event, params)
    }

    companion object {
        /**
         * The interval is in minutes, so 60 repeats the job hourly.
         */
        fun newPeriodicRequest(interval: Long): PeriodicWorkRequest {
            val request = PeriodicWorkRequestBuilder<VaccineSyncWorker>(interval,
                TimeUnit.MINUTES).build()
            return request
        }
    }

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            Timber.e("Doing work for vaccine sync")
            try {
                val startTime : Date = Date()
                val startTimeMillis = System.currentTimeMillis()
                // Awaiting here makes the timing below cover the whole sync and lets the catch
                // blocks see its errors.
                coroutineScope { launchIssuerSync(this, startTime).await() }
                val totalTimeMillis = System.currentTimeMillis() - startTimeMillis
                Timber.d("Synced all in $totalTimeMillis")
                logTimedEvent(EVENT_VACCINE_LIST_SYNC_TIMING, totalTimeMillis)

                Result.success()
            } catch (e : AppAttestationServiceClient.AuthenticationException) {
                eventLogger.logEvent(EVENT_VACCINE_LIST_AUTH_EXCEPTION)
                Result.retry()
            } catch (e : SocketTimeoutException) {
                Timber.d("A socket timeout occurred syncing vaccines")
                eventLogger.logEvent(EVENT_VACCINE_SOCKET_EXCEPTION)
                Result.retry()
            } catch (t : Throwable) {
                Timber.e(t, "An error occurred syncing vaccines.")
                eventLogger.logEvent(EVENT_VACCINE_EXCEPTION)
                Result.failure()
            }
        }
    }

}
