/*
 * Runs a WorkManager coroutine job that fetches health data for one data provider and user pair,
 * guided by a stored DataSyncStatus. doWork reads both ids from the input data and hands providers
 * flagged as not SMART over to FetchMHealthWorker. Otherwise it loads or creates the sync status
 * through a FetchWorkerModel that is built lazily from the worker factory. Based on the status
 * state, it either runs performFetch or returns the status identifier as output built by
 * InsertionWorker.createInputData. The companion builds the unique work name and the request, and
 * its input keys must match the ones doWork reads.
 */
package org.bralaren.android.phr.worker.datafetch

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import org.bralaren.android.phr.PHRApplication
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import org.bralaren.android.phr.base.WorkerFactoryProvider
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.log.datasync.DataSyncStatus
import org.bralaren.android.phr.data.user.User
import timber.log.Timber
import java.util.concurrent.TimeUnit

class FetchWorker(private val context : Context, workerParams: WorkerParameters)
    : CoroutineWorker(context, workerParams) {

    /**
     * Lazy, so the worker factory is created only on first use inside doWork and at most once per
     * worker instance.
     */
    private val lazyFetcher = lazy {
        WorkerFactoryProvider.createWorkerFactory(this)
            .create(FetchWorkerModel::class.java)
    }

    private val fetcher
        get() = lazyFetcher.value


    /**
     * Depending on the current [DataSyncStatus.status] We may determine different paths.
     *
     * [DataSyncStatus.Status.INITIALIZED] and [DataSyncStatus.Status.FETCHING] - In these cases, we
     * always attempt to continue with the fetch.
     *
     * [DataSyncStatus.Status.FETCH_COMPLETED],
     * [DataSyncStatus.Status.INSERTING],
     * [DataSyncStatus.Status.INSERTION_COMPLETED] - A fetch has already been completed, so the
     * record identifiers of the status are passed on as output.
     *
     * [DataSyncStatus.Status.ERROR],
     * [DataSyncStatus.Status.COMPLETED] - These statuses are not expected here and fail the work.
     *
     * Missing or invalid input ids also fail the work.
     */
    override suspend fun doWork(): Result {

        try {
            val providerId = inputData.getString(INPUT_PROVIDER_ID)
                ?: throw IllegalArgumentException("Invalid provider id")

            val providerIdentifier = Identifier.parse<DataProvider>(providerId)

            val userId = inputData.getString(INPUT_USER_ID)
                ?: throw IllegalArgumentException("Invalid user id")

            val userIdentifier = Identifier.parse<User>(userId)

            // An mHealth provider is fetched through its shim: FetchMHealthWorker takes this chain's place.
            if ((context.applicationContext as PHRApplication).smartDataProviderRepository.getDataProvider(providerIdentifier)?.isSMARTProvider == false) {
                // KEEP leaves an already enqueued or running FetchMHealthWorker with the same name
                // in place, so repeated runs do not duplicate it.
                WorkManager.getInstance(context).enqueueUniqueWork(FetchMHealthWorker.createWorkName(providerIdentifier, userIdentifier),
                    ExistingWorkPolicy.KEEP, FetchMHealthWorker.createRequest(providerIdentifier, userIdentifier))
                // Failure ends this run, and WorkManager also fails any work chained after it, so
                // no insertion follows for this provider. A provider the repository does not find
                // gives null, which is not equal to false, so it continues down the fetch path
                // below.
                return Result.failure()
            }

            // The status is looked up per user and provider, so a retried run resumes from the
            // state that earlier runs left.
            val dataSyncStatus = fetcher
                .getOrCreateDataSyncStatus(
                    userIdentifier,
                    providerIdentifier
                )

            return when (dataSyncStatus.state) {
                DataSyncStatus.Status.INITIALIZED,
                DataSyncStatus.Status.FETCHING -> {
                    performFetch(context, dataSyncStatus)
                }
                DataSyncStatus.Status.FETCH_COMPLETED,
                DataSyncStatus.Status.INSERTING,
                DataSyncStatus.Status.INSERTION_COMPLETED -> {
                    Result.success(InsertionWorker.createInputData(dataSyncStatus.identifier))
                }
                DataSyncStatus.Status.ERROR,
                DataSyncStatus.Status.COMPLETED -> {
                    // This exception is caught by the Throwable handler below, logged, and turned
                    // into a failure by the final return.
                    throw FetchException.MessageFetchException("Status cannot be ${dataSyncStatus.state.name} here")
                }
            }
        } catch (illegalArgumentException: IllegalArgumentException) {
            // Reached when either input string is absent.
            return Result.failure()
        } catch (invalidIdentifier: Identifier.InvalidIdentifier) {
            return Result.failure()
        } catch (throwable: Throwable) {
            // Exceptions rethrown from performFetch also end up here and then fall through to the
            // failure below.
            Timber.e(throwable, "An unhandled exception occurred")
        }

        return Result.failure()
    }

    /**
     * Performs a fetch. When a [FetchException.NoDataException] is thrown, the work is retried up
     * to [MAX_RETRIES] times, after which the [DataSyncStatus] is completed. Any other error also
     * completes the [DataSyncStatus] and is rethrown.
     */
    private suspend fun performFetch(context: Context, dataSyncStatus: DataSyncStatus): Result {
        // The try is an expression: updatedStatus is either the fetched status or the status
        // returned by completeDataSyncStatus.
        val updatedStatus = try {
             fetcher.beginFetch(context, dataSyncStatus)
        } catch (er: FetchException.NoDataException) {
            // retry up to MAX_RETRIES before completing the sync status
            if (runAttemptCount < MAX_RETRIES) {
                return Result.retry()
            }

            // Its result becomes updatedStatus and still goes through the state mapping below.
            fetcher.completeDataSyncStatus(dataSyncStatus)
        } catch (t: Throwable) {
            fetcher.completeDataSyncStatus(dataSyncStatus)
            throw t // rethrow
        }

        return when (updatedStatus.state) {
            DataSyncStatus.Status.INITIALIZED,
            DataSyncStatus.Status.FETCHING -> Result.retry()
            DataSyncStatus.Status.FETCH_COMPLETED -> Result.success(
                InsertionWorker.createInputData(dataSyncStatus.identifier)
            )
            DataSyncStatus.Status.ERROR -> Result.failure()
            DataSyncStatus.Status.COMPLETED,
            DataSyncStatus.Status.INSERTING,
            DataSyncStatus.Status.INSERTION_COMPLETED -> throw FetchException.MessageFetchException(
                "This is not a supported transition: ${dataSyncStatus.state.name} -> ${updatedStatus.state.name}"
            )
        }
    }

    /**
     * Serves as the initializer function passed to lazy for workerName.
     */
    private object WorkerNameProvider: () -> String {
        override fun invoke(): String = FetchWorker::class.java.simpleName
    }

    companion object {
        private const val WORK_TAG = "fetch_work"

        private val workerName by lazy(WorkerNameProvider)

        private const val MAX_RETRIES = 5

        private const val INPUT_PROVIDER_ID = "providerId"

        private const val INPUT_USER_ID = "userId"

        /**
         * Gives one name per provider and user pair, built from each Identifier's toString, so
         * unique work with this name is scoped to that pair.
         */
        fun buildWorkName(providerId: Identifier<DataProvider>, userId: Identifier<User>) =
            "${WORK_TAG}_${providerId}_${userId}"

        /**
         * With linear backoff of 10000 ms, WorkManager waits about 10 s after the first retry, 20
         * s after the second, and so on.
         */
        fun buildRequest(providerId: Identifier<DataProvider>, userId: Identifier<User>) =
            OneTimeWorkRequestBuilder<FetchWorker>()
                .addTag(WORK_TAG)
                .setInputData(
                    Data.Builder().let {
                        // These keys are the same constants doWork reads, so the stored strings
                        // must parse back through Identifier.parse.
                        it.putString(INPUT_PROVIDER_ID, providerId.toString())
                        it.putString(INPUT_USER_ID, userId.toString())
                        it.build()
                    }
                )
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000L, TimeUnit.MILLISECONDS)
                .build()
    }
}
