/*
 * Runs a repeating provider sync. createPeriodicRequest builds the periodic request. Each run of
 * doWork takes the current time and passes it, with the context, to a ProviderSyncRunner, then
 * logs how many providers were synced.
 */
package org.bralaren.android.phr.worker.providersync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkerParameters
import java.util.Date
import java.util.concurrent.TimeUnit
import org.bralaren.android.phr.base.WorkerFactoryProvider
import timber.log.Timber
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class ProviderSyncWorker(private val context: Context,
                         workerParams: WorkerParameters)
    : CoroutineWorker(context, workerParams) {

    private val service: ProviderSyncRunner by lazy {
        WorkerFactoryProvider.createWorkerFactory(this).create(ProviderSyncRunner::class.java)
    }

    companion object {
        private val tagName by lazy {
            ProviderSyncWorker::class.java.simpleName
        }

        /**
         * repeatInterval is read as minutes.
         */
        fun createPeriodicRequest(repeatInterval: Long): PeriodicWorkRequest {
            return PeriodicWorkRequest.Builder(ProviderSyncWorker::class.java,
                                               repeatInterval, TimeUnit.MINUTES)
                    .build()
        }
    }

    override suspend fun doWork(): Result {
        Timber.i("Doing work for provider sync")

        return try {
            val now = Date()
            // syncProviders is called with this coroutine's continuation by hand. It either
            // returns the count at once, or returns the suspension marker and later resumes the
            // continuation. Whichever value or exception it delivers arrives here.
            val providers = suspendCoroutineUninterceptedOrReturn<Int> { service.syncProviders(context, now, it) }
            Timber.i("Synced $providers providers")
            Result.success()
        } catch (e: Throwable) {
            Timber.e(e, "An error occurred syncing providers")
            Result.failure()
        }
    }
}
