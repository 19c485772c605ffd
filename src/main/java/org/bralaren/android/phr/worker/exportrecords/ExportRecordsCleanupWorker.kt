/*
 * Sets up and runs a one-shot background job that clears exported records. Callers enqueue the
 * request from createDelayedRequest. When WorkManager runs it, doWork hands the clearing to an
 * ExportedRecordsClearer and turns the outcome into a work result.
 */
package org.bralaren.android.phr.worker.exportrecords

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import org.bralaren.android.phr.base.WorkerFactoryProvider
import timber.log.Timber

class ExportRecordsCleanupWorker(context: Context,
                                 workerParams: WorkerParameters)
    : CoroutineWorker(context, workerParams) {

    /**
     * Built on first access, so the factory is consulted only once doWork runs.
     */
    private val service: ExportedRecordsClearer by lazy {
        WorkerFactoryProvider.createWorkerFactory(this).create(ExportedRecordsClearer::class.java)
    }

    companion object {
        private val tagName by lazy {
            ExportRecordsCleanupWorker::class.java.simpleName
        }

        fun createDelayedRequest(delay: Long, timeUnit: TimeUnit): OneTimeWorkRequest {
            return OneTimeWorkRequest.Builder(ExportRecordsCleanupWorker::class.java)
                    .setInitialDelay(delay, timeUnit)
                    .build()
        }
    }

    override suspend fun doWork(): Result {
        Timber.i("Running export records cleanup worker")

        return try {
            service.clearExportedRecords()
            Timber.i("Successfully cleaned up any exported records")
            Result.success()
        } catch(e: Throwable) {
            Timber.e(e, "An error occurred")
            Result.failure()
        }
    }
}
