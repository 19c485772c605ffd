/*
 * Periodically refreshes remote configuration through a RemoteConfigClient resolved from Koin on
 * first use. A null result from syncConfig is treated as transient and retried, while any thrown
 * Throwable ends the run as a failure with no retry.
 */
package org.bralaren.android.phr.worker.remoteconfig

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkerParameters
import di.getKoin
import config.RemoteConfigClient
import java.util.Date
import java.util.concurrent.TimeUnit
import org.bralaren.android.common.time.SynchronizedTime
import timber.log.Timber

class RemoteConfigSyncWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {
    private val clientLazy = lazy { getKoin().get(RemoteConfigClient::class.java) }

    private fun getConfigClient() = clientLazy.value

    override suspend fun doWork(): Result {
        Timber.k("Doing work for syncing RemoteConfig")
        return try {
            val config = getConfigClient().syncConfig()
            if (config != null) {
                // The sync time only feeds the log message and falls back to the device clock when
                // SynchronizedTime yields null.
                val syncTime = SynchronizedTime.currentDate() ?: Date()
                Timber.a("Synced remote config at: $syncTime")
                Result.success()

            } else {
                Result.retry()
            }
        } catch (e: Throwable) {
            Timber.l(e, "An error occurred syncing RemoteConfig")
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
