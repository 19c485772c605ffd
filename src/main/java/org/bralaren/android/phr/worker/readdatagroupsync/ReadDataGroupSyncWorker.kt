/*
 * Syncs the read data groups that are due, then tells WorkManager whether to finish, retry or give
 * up. createRequest packs two limits into the input data, and doWork reads them back. doWork asks
 * the ReadDataGroupSyncWorkerModel which groups need syncing, then syncs and logs each one.
 * Finally it folds the outcomes into a single result.
 */
package org.bralaren.android.phr.worker.readdatagroupsync

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import org.bralaren.android.phr.base.WorkerFactoryProvider
import timber.log.Timber

class ReadDataGroupSyncWorker(context: Context,
                              workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    private val service: ReadDataGroupSyncWorkerModel by lazy {
        WorkerFactoryProvider.createWorkerFactory(this).create(ReadDataGroupSyncWorkerModel::class.java)
    }

    companion object {
        /**
         * These keys must match the ones doWork reads. Retries back off exponentially from a
         * one-second base.
         */
        fun createRequest(numSyncsPerUpdate: Int, bufferBetweenReadGroupUpdateAndResync: Long): OneTimeWorkRequest {
            val inputData: Data = Data.Builder()
                    .putInt("number_syncs_per_read_group_update", numSyncsPerUpdate)
                    .putLong("buffer_between_read_group_update_and_resync", bufferBetweenReadGroupUpdateAndResync)
                    .build()

            return OneTimeWorkRequestBuilder<ReadDataGroupSyncWorker>()
                    .setInputData(inputData)
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1L, TimeUnit.SECONDS)
                    .build()
        }
    }

    override suspend fun doWork(): Result {
        Timber.d("Starting work")

        // The defaults apply when a key is absent: one sync per update and a buffer of 300_000.
        val numSyncsPerUpdate: Int = inputData.getInt("number_syncs_per_read_group_update", 1)
        val bufferBetweenReadGroupUpdateAndResync: Long =
                inputData.getLong("buffer_between_read_group_update_and_resync", 300_000L)

        val needsSyncing = service.getReadDataGroupsRequiringSync(
                maxSyncCount = numSyncsPerUpdate,
                minTimeSinceLastSucces = bufferBetweenReadGroupUpdateAndResync)
        Timber.d("${needsSyncing.size} require syncing")

        val successes: MutableList<Boolean> = mutableListOf()

        for (readGroup in needsSyncing) {
            // A failed group is logged and recorded, but it does not stop the loop, so later
            // groups still sync.
            val updateSuccess = try {
                service.syncDataGroup(readGroup)
                true
            } catch(e: Throwable) {
                Timber.e(e)
                false
            }

            service.logSync(readGroup, updateSuccess)
            successes.add(updateSuccess)
        }

        // True only when every sync succeeded. It is also true when no group needed syncing,
        // because the fold starts at true.
        val anyFailed = successes.fold(true) { acc, success ->
            acc && success
        }

        return if (anyFailed) {
            Timber.d("Worker succeeded")
            Result.success()
        } else if (runAttemptCount > 2) {
            Timber.d("Had failure but exceeded max attempts. Returning failure")
            Result.failure()
        } else {
            Timber.d("Had failure but will retry")
            Result.retry()
        }
    }
}
