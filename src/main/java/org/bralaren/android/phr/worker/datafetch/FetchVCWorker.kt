/*
 * Syncs VCs for one user from one data provider in the background. createWorkRequest packs both
 * identifiers into input data under the keys doWork reads back, tags the request and sets linear
 * backoff. doWork then parses the identifiers and hands them to syncVCs. Every failure, including
 * a bad id, ends in Result.failure, and nothing is fetched when the HealthCards build flag is off.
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
import org.bralaren.android.phr.BuildConfig
import org.bralaren.android.phr.base.WorkerFactoryProvider
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.user.User
import timber.log.Timber

class FetchVCWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {
    private val dependency by lazy { WorkerFactoryProvider.createWorkerFactory(this).create(FetchVCWorkerModel::class.java) }

    override suspend fun doWork(): Result {
        // Checked before any input is read, so with the flag off no ids are parsed and the work
        // fails without retry.
        if (!BuildConfig.HEALTH_CARDS_ENABLED) {
            Timber.d("HealthCards support is disabled")
            return Result.failure()
        }

        return try{
            val providerId = inputData.getString("providerId")?.let { Identifier.parse<DataProvider>(it) }
                ?: throw IllegalArgumentException("Invalid provider id")
            val userId = inputData.getString("userId")?.let { Identifier.parse<User>(it) }
                ?: throw IllegalArgumentException("Invalid user id")

            Timber.i("Fetching VCs from $providerId for $userId")

            dependency.syncVCs(userId, providerId)

            Result.success()
        } catch (t: Throwable){
            Timber.e(t, "An unhandled exception occurred")
            Result.failure()
        }
    }

    companion object RequestFactory {
        private val tag by lazy { FetchVCWorker::class.java.simpleName }

        /**
         * Includes both ids, so each provider and user pair gets its own name. For example, a
         * different user with the same provider yields a different string.
         */
        fun uniqueWorkName(providerId: Identifier<DataProvider>, userId: Identifier<User>) = "fetch_vc_work_${providerId}_${userId}"

        fun createWorkRequest(providerId: Identifier<DataProvider>, userId: Identifier<User>): OneTimeWorkRequest {
            val inputBuilder = Data.Builder()
            inputBuilder.putString("providerId", providerId.toString())
            inputBuilder.putString("userId", userId.toString())

            // Unlike uniqueWorkName, this tag is the same for every provider and user pair.
            val requestBuilder = OneTimeWorkRequestBuilder<FetchVCWorker>()
                .addTag("fetch_vc_work")
                .setInputData(inputBuilder.build())
                .setBackoffCriteria(BackoffPolicy.LINEAR, WorkRequest.MIN_BACKOFF_MILLIS, TimeUnit.MILLISECONDS)

            return requestBuilder.build()
        }
    }
}
