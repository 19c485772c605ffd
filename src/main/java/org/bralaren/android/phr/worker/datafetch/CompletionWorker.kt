/*
 * Finishes a data sync in the background once its records have been inserted. A request from
 * createWorkRequest, given the input from createInputData, runs doWork. doWork loads the sync
 * status by its stored id and, only in the INSERTION_COMPLETED state, marks the sync complete.
 * When the completed sync has record identifiers, it shows a notification and tells connected apps
 * about them. Failures while completing are retried with linear backoff until the attempt limit,
 * after which the sync is completed with its failure flag set.
 */
package org.bralaren.android.phr.worker.datafetch

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkRequest
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import org.bralaren.android.phr.base.WorkerFactoryProvider
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.log.datasync.DataSyncStatus

class CompletionWorker(private val context: Context, workerParams: WorkerParameters): CoroutineWorker(context, workerParams){
    /**
     * Built lazily on first access in doWork from the factory for this worker, and every data
     * operation here goes through it.
     */
    private val dependency by lazy { WorkerFactoryProvider.createWorkerFactory(this).create(CompletionWorkerModel::class.java) }

    companion object RequestFactory {
        private val tag by lazy { CompletionWorker::class.java.simpleName }

        /**
         * The key must match the one doWork reads; the id goes in as its string form and is parsed
         * back with Identifier.parse.
         */
        fun createInputData(dataSyncStatusIdentifier: Identifier<DataSyncStatus>): Data{
            val inputBuilder = Data.Builder().also {
                it.put("data_sync_status_id", dataSyncStatusIdentifier.toString())
            }
            return inputBuilder.build()
        }

        /**
         * The request carries no input data, so the caller must attach the Data from
         * createInputData. Without the data_sync_status_id key, doWork returns failure at once.
         */
        fun createWorkRequest(): OneTimeWorkRequest {
            val requestBuilder = OneTimeWorkRequestBuilder<CompletionWorker>().setBackoffCriteria(
                BackoffPolicy.LINEAR,
                WorkRequest.MIN_BACKOFF_MILLIS,
                TimeUnit.MILLISECONDS
            )
            return requestBuilder.build()
        }
    }

    override suspend fun doWork(): Result {

        return try{
            // A missing key or an unknown status throws IllegalArgumentException, and an
            // unparsable id throws InvalidIdentifier. Both end in Result.failure with no retry.
            val dataSyncStatus = dependency.getSyncStatus(inputData.getString("data_sync_status_id")?.let { Identifier.parse<DataSyncStatus>(it) } ?: throw IllegalArgumentException("Invalid data sync status id")) ?: throw IllegalArgumentException("No data sync status with that identifier")

            when(dataSyncStatus.state){
                DataSyncStatus.Status.INSERTION_COMPLETED -> {
                    // Failures after the status lookup are retried until the attempt limit is reached
                    try {
                        val completedStatus = dependency.completeSync(dataSyncStatus, false)

                        val recordIdentifiers = dependency.getRecordIdentifiers(completedStatus)

                        if(recordIdentifiers.isNotEmpty()) {
                            dependency.showFetchCompleteNotification(context)
                            dependency.notifyConnectedApps(recordIdentifiers, completedStatus.startTime, context)
                        }

                        Result.success()
                    } catch (t: Throwable){
                        // runAttemptCount starts at 0, so runs 0 to 4 return retry. The sixth run,
                        // with a count of 5, completes the sync with the failure flag true and
                        // stops.
                        if(runAttemptCount < 5){
                            Result.retry()
                        } else{
                            dependency.completeSync(dataSyncStatus, true)
                            Result.failure() }
                    }
                }
                else -> {
                    throw FetchException.MessageFetchException("Status cannot be ${dataSyncStatus.state} here")
                }
            }
        } catch (e: IllegalArgumentException){
            Result.failure()
        } catch (e: Identifier.InvalidIdentifier){
            Result.failure()
        }
    }

}
