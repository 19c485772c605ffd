/*
 * Runs a remote clock sync as WorkManager background work: doWork calls a lazily built sync
 * service and turns any thrown error into a retry, and buildPeriodicRequest builds the repeating
 * request for it, which runs only when a network connection is available.
 */
package org.bralaren.android.phr.worker.timesync

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import org.bralaren.android.phr.base.WorkerFactoryProvider
import timber.log.Timber

class RemoteClockSyncWorker(
    context: Context,
    workerParams: WorkerParameters
): CoroutineWorker(context,workerParams) {
    /**
     * Built on first use in doWork, then reused for the rest of this worker instance.
     */
    private val clockService: ClockSyncService by lazy {
        WorkerFactoryProvider.createWorkerFactory(this)
            .create(ClockSyncService::class.java)
    }

    override suspend fun doWork(): Result {
        Timber.d("Doing work for time sync")

        return try {
            // The returned delta is ignored; only a throw changes the result.
            clockService.syncClockAndReturnDelta()
            Result.success()
        } catch(error: Throwable) {
            Timber.e(error, "An error occurred syncing the remote clock")

            return Result.retry()
        }
    }

    companion object {
        /**
         * Both values are minutes: repeatInterval 60 with initialDelay 5 first runs about 5
         * minutes after enqueueing and then about hourly, and failed runs back off exponentially.
         */
        internal fun buildPeriodicRequest(
            repeatInterval: Long,
            initialDelay: Long
        ): PeriodicWorkRequest {
            return PeriodicWorkRequest.Builder(
                RemoteClockSyncWorker::class.java,
                repeatInterval,
                TimeUnit.MINUTES
            ).setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.SECONDS)
                .setInitialDelay(initialDelay, TimeUnit.MINUTES)
                .setConstraints(Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build())
                .build()
        }
    }
}
