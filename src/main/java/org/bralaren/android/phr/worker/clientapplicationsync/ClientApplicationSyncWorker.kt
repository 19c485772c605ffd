/*
 * Runs a client application sync as a WorkManager coroutine job. createPeriodicRequest schedules
 * it at an interval given in minutes. Each doWork call stamps the current time, hands it to a
 * lazily created ClientApplicationSyncRunner, logs how many applications were synced, and turns
 * any thrown error into a failure result.
 */
package org.bralaren.android.phr.worker.clientapplicationsync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkerParameters
import java.util.Date
import java.util.concurrent.TimeUnit
import org.bralaren.android.phr.base.WorkerFactoryProvider
import timber.log.Timber
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class ClientApplicationSyncWorker (private val appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {
    companion object {
        private val TAG by lazy { ClientApplicationSyncWorker::class.java.simpleName }

        /**
         * The interval is read as minutes; WorkManager raises periodic intervals below its
         * fifteen-minute minimum to that minimum.
         */
        fun createPeriodicRequest(interval: Long): PeriodicWorkRequest {
            return PeriodicWorkRequest.Builder(ClientApplicationSyncWorker::class.java, interval, TimeUnit.MINUTES)
                .build()
        }
    }

    /**
     * Resolved on first access inside doWork, so each worker instance gets its own runner from the
     * factory.
     */
    private val syncService : ClientApplicationSyncRunner by lazy { WorkerFactoryProvider.createWorkerFactory(this).create(
        ClientApplicationSyncRunner::class.java) }

    override suspend fun doWork(): Result {
        Timber.i("Doing work for client application sync")
        return try {
            val syncDate = Date()
            // The callback-style sync receives this coroutine's continuation and either returns
            // the count at once or suspends until it resumes the continuation.
            val count = suspendCoroutineUninterceptedOrReturn<Int> { syncService.sync(appContext, syncDate, it) }
            Timber.i("Synced $count client applications")
            return Result.success()
        } catch (ex: Throwable) {
            Timber.e(ex, "An error occurred syncing client applications")
            return Result.failure()
        }
    }
}
