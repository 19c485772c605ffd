/*
 * Periodically refreshes remote configuration through the app's RemoteConfigRepository, looked up
 * on first use. A null result from syncConfig is treated as transient and retried, while any thrown
 * Throwable ends the run as a failure with no retry.
 */
package org.bralaren.android.phr.worker.remoteconfig

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkerParameters
import java.util.Date
import java.util.concurrent.TimeUnit
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.phr.PHRApplication
import timber.log.Timber

class RemoteConfigSyncWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {
    private val clientLazy = lazy { (context.applicationContext as PHRApplication).remoteConfigRepository }

    private fun getConfigClient() = clientLazy.value

    override suspend fun doWork(): Result {
        Timber.i("Doing work for syncing RemoteConfig")
        return try {
            val config = getConfigClient().syncConfig()
            if (config != null) {
                // The sync time only feeds the log message and falls back to the device clock when
                // SynchronizedTime yields null.
                val syncTime = SynchronizedTime.getTimeOrNull() ?: Date()
                Timber.d("Synced remote config at: $syncTime")
                Result.success()

            } else {
                Result.retry()
            }
        } catch (e: Throwable) {
            Timber.e(e, "An error occurred syncing RemoteConfig")
            Result.failure()
        }
    }

    companion object {
        /**
         * Builds a periodic request repeating every given number of minutes; the caller must
         * enqueue it.
         */
        fun createRequest(minutes: Long) =
            PeriodicWorkRequestBuilder<RemoteConfigSyncWorker>(minutes, TimeUnit.MINUTES).build()
    }
}
