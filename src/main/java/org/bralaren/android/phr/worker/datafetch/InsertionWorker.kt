/*
 * Runs the insertion step of a data sync as a background coroutine worker, keyed by a
 * DataSyncStatus identifier passed in its input data. doWork parses the identifier, loads the
 * stored status and calls performInsert only for the FETCH_COMPLETED and INSERTING states.
 * performInsert asks the service to insert, then turns the resulting state into a work result. On
 * success the output data holds the same identifier in CompletionWorker's input format, for a
 * CompletionWorker to read.
 */
package org.bralaren.android.phr.worker.datafetch

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.log.datasync.DataSyncStatus
import org.bralaren.android.phr.base.WorkerFactoryProvider
import timber.log.Timber

class InsertionWorker(
    private val context: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(context, workerParams) {

    companion object {
        private val NAME by lazy { InsertionWorker::class.java.simpleName }
        /**
         * The request carries no input data, so callers must attach createInputData separately.
         * Linear backoff waits 10 s times the attempt count before each retry.
         */
        fun createWorkRequest(): OneTimeWorkRequest =
            OneTimeWorkRequest.Builder(InsertionWorker::class.java)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000L, TimeUnit.MILLISECONDS)
                .build()

        fun createInputData(dataSyncStatusIdentifier: Identifier<DataSyncStatus>): Data =
            Data.Builder()
                .apply {
                    // This key must match the one doWork reads.
                    put("data_sync_status_id", dataSyncStatusIdentifier.toString())
                }
                .build()
    }

    /**
     * Built lazily, so the service is first created when doWork runs.
     */
    private val service: InsertionWorkerModel by lazy {
        WorkerFactoryProvider.createWorkerFactory(this)
            .create(InsertionWorkerModel::class.java)
    }

    private suspend fun performInsert(
        context: Context,
        dataSyncStatus: DataSyncStatus,
    ): Result {
        val completed = try {
            service.beginInsert(
                context = context,
                status = dataSyncStatus,
            )
        } catch (e: FetchException.NoDataException) {
            // Retry a few times before giving up on the insertion
            if (runAttemptCount < 5) {
                return Result.retry()
            } else service.completeDataSync(status = dataSyncStatus)
        } catch (e: Throwable) {
            // Any other error completes the sync before rethrowing. doWork then logs it and
            // returns failure.
            service.completeDataSync(status = dataSyncStatus)
            throw e
        }
        // Maps the state after insertion, not the state loaded at the start, onto a work result.
        return when (completed.state) {
            DataSyncStatus.Status.ERROR -> Result.failure()
            DataSyncStatus.Status.INSERTION_COMPLETED -> Result.success(
                CompletionWorker.createInputData(
                    dataSyncStatusIdentifier = dataSyncStatus.identifier
                )
            )

            DataSyncStatus.Status.INITIALIZED,
            DataSyncStatus.Status.FETCHING,
            DataSyncStatus.Status.COMPLETED,
            -> {
                service.completeDataSync(status = dataSyncStatus)
                // The message names both the starting and the resulting state.
                throw FetchException.MessageFetchException("This is not a supported transition: ${dataSyncStatus.state.name} -> ${completed.state.name}")
            }

            // Insertion is still pending or under way, so the work runs again after the backoff
            // delay.
            DataSyncStatus.Status.FETCH_COMPLETED,
            DataSyncStatus.Status.INSERTING,
            -> Result.retry()
        }
    }

    override suspend fun doWork(): Result {
        return try {

            val dataSyncStatusId =
                inputData.getString("data_sync_status_id") ?: throw IllegalArgumentException(
                    "Invalid data sync status id"
                )
            val dataSyncStatusIdentifier = Identifier.parse<DataSyncStatus>(dataSyncStatusId)
            val dataSyncStatus =
                service.getDataSyncStatus(identifier = dataSyncStatusIdentifier) ?: throw IllegalArgumentException("No data sync status with that identifier")
            when (dataSyncStatus.state) {
                DataSyncStatus.Status.FETCH_COMPLETED,
                DataSyncStatus.Status.INSERTING,
                -> {
                    performInsert(
                        context = context,
                        dataSyncStatus = dataSyncStatus,
                    )
                }

                // Insertion already finished, so it succeeds without inserting again.
                DataSyncStatus.Status.INSERTION_COMPLETED -> Result.success(
                    CompletionWorker.createInputData(
                        dataSyncStatusIdentifier = dataSyncStatus.identifier
                    )
                )

                DataSyncStatus.Status.ERROR,
                DataSyncStatus.Status.COMPLETED,
                -> {
                    // The sync is not completed here. The Throwable catch below logs this and
                    // returns failure.
                    throw FetchException.MessageFetchException("Status cannot be ${dataSyncStatus.state} here")
                }

                DataSyncStatus.Status.INITIALIZED,
                DataSyncStatus.Status.FETCHING,
                -> {
                    // Earlier states complete the sync before failing.
                    service.completeDataSync(status = dataSyncStatus)
                    throw FetchException.MessageFetchException("Status cannot be ${dataSyncStatus.state} here")
                }
            }
        } catch (e: IllegalArgumentException) {
            // A missing id or a missing status fails without logging.
            Result.failure()
        } catch (e: Identifier.InvalidIdentifier) {
            Result.failure()
        } catch (e: Throwable) {
            // Any other throwable, including those rethrown by performInsert, is logged and turned
            // into failure.
            Timber.e(e, "An unhandled exception occurred")
            Result.failure()
        }
    }

}
