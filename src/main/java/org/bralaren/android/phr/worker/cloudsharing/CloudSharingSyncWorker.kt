/*
 * Runs a one-off background job that calls syncUser for each user SyncService returns, but only
 * while cloud sharing is enabled. buildRequest builds the request so that it waits for a connected
 * network and backs off linearly between retries. doWork returns success when the flag is off or
 * every user syncs. It returns retry on the first exception and failure once runAttemptCount
 * passes 3.
 */
package org.bralaren.android.phr.worker.cloudsharing

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import org.bralaren.android.phr.config.FeatureFlags
import org.bralaren.android.phr.service.cloudsharing.SyncService
import org.koin.core.component.KoinComponent
import timber.log.Timber

class CloudSharingSyncWorker(
    private val appContext: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams), KoinComponent {
    /**
     * Resolved on first use, so a run with the flag off never looks the service up.
     */
    private val syncService: SyncService by lazy {
        getKoin().get<SyncService>()
    }

    override suspend fun doWork(): Result {
        // A disabled flag counts as success, so WorkManager does not retry.
        if (!FeatureFlags.cloudSharingEnabled) return Result.success()

        // avoid retrying forever
        if (runAttemptCount > 3) {
            // runAttemptCount starts at 0, so attempts 0 to 3 run, four in all, and the fifth ends
            // here.
            Timber.d("Exceeded max retries; canceling")
            return Result.failure()
        }
        Timber.d("Beginning cloud sharing sync")

        val usersToSync = try {
            syncService.getUsersToSync()
        } catch (e: Throwable) {
            Timber.e(e, "Exception fetching users to sync")
            return Result.retry()
        }

        Timber.d("${usersToSync.size.toString()} users to sync")

        usersToSync.forEach {
            try {
                syncService.syncUser(it)
            } catch (e: Throwable) {
                Timber.e(e, "Exception syncing user")
                // The first user that throws stops the loop, so later users are not tried this
                // run; the list is fetched again on the retry.
                return Result.retry()
            }
        }

        Timber.d("Successfully synced all users")
        return Result.success()
    }

    companion object {
        fun buildRequest(): OneTimeWorkRequest {
            val constraints =
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            return OneTimeWorkRequestBuilder<CloudSharingSyncWorker>()
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                .build()
        }
    }
}
