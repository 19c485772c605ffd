/*
 * Runs the periodic WorkManager job behind data fetching. First, provider/user pairs whose SMART
 * auth state is missing or unauthorized are moved to needing auth. Next, the sync cache is pruned.
 * Then each authenticated pair still needing sync gets a fetch chain, plus a health-card fetch
 * when the build flag allows. Any throwable ends the run as failed; work already enqueued stays
 * queued, and later pairs are skipped.
 */
package org.bralaren.android.phr.worker.datafetch

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import org.bralaren.android.phr.BuildConfig
import org.bralaren.android.phr.base.WorkerFactoryProvider
import timber.log.Timber

class PeriodicDataFetchWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    /**
     * Lazy, so the worker factory is built on first use inside doWork rather than when WorkManager
     * constructs the worker.
     */
    private val workerModel by lazy {
        WorkerFactoryProvider.createWorkerFactory(this)
            .create(PeriodicDataFetchWorkerModel::class.java)
    }

    override suspend fun doWork(): Result {
        return try {
            Timber.i("Doing periodic work")

            // Move provider / user pairs whose auth state is missing or fails its check to needing auth
            val providersAndUsers = workerModel.getAllActiveProvidersAndUsers()
            // Each element is destructured into provider and user IDs in that order.
            providersAndUsers.forEach { (providerID, userID) ->
                val authState = workerModel.getSMARTAuthorizationState(providerID, userID)
                // A missing state is treated the same as an unauthorized one.
                if(authState == null || !authState.authState.isAuthorized) {
                    workerModel.transitionProviderToNeedsAuth(providerID, userID)
                }
            }

            // Prune the cached record IDs of past synchronizations
            workerModel.pruneDataSyncCache()

            // Enqueue fetches for each provider / user pair needing sync
            val providersAndUsersNeedingSync = workerModel
                .getAuthenticatedProvidersAndUsersNeedingSync()

            Timber.d("${providersAndUsersNeedingSync.size} need sync")

            val manager = WorkManager.getInstance(context)
            // Pairs moved to needing auth above should not appear here, since this query asks for
            // authenticated pairs only.
            providersAndUsersNeedingSync.forEach { (providerID, userID) ->
                FetchManager.enqueuer.enqueueFetchChain(manager, providerID, userID)

                // Health card fetches are only enqueued when enabled in the build
                if (BuildConfig.HEALTH_CARDS_ENABLED) {
                    FetchManager.enqueuer.enqueueVcFetchWork(manager, providerID, userID)
                }
            }
            Result.success()
        } catch (throwable: Throwable) {
            Timber.e(throwable, "An error occurred")
            // Returns failure rather than retry, so this run is not retried and the next attempt
            // waits for the following period.
            Result.failure()
        }
    }

    companion object {
        private val PeriodicWorkerLogTag by lazy { PeriodicDataFetchWorker::class.java.simpleName }

        /**
         * The interval is read as minutes; WorkManager raises any period below its 15-minute
         * minimum up to that minimum.
         */
        fun buildRequest(interval: Long): PeriodicWorkRequest {
            val data = Data.Builder().build()
            return PeriodicWorkRequest.Builder(
                PeriodicDataFetchWorker::class.java,
                interval,
                TimeUnit.MINUTES
            ).setInputData(data).build()
        }
    }
}
