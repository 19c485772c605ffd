/*
 * Fetches data for one user from one provider as a WorkManager job. The provider and user
 * identifiers travel as strings in the input data. The request factory writes them and doWork
 * reads them back under the same keys. Fetch errors the service marks as terminal end the work,
 * non-terminal ones schedule a retry, and anything else fails. The attempt count puts a fixed
 * limit on retries.
 */
package org.bralaren.android.phr.worker.datafetch

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import org.koin.core.component.KoinComponent
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.user.User
import timber.log.Timber
import java.util.concurrent.TimeUnit

class FetchMHealthWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams), KoinComponent {

    private val serviceLazy = lazy { getKoin().get<FetchService>() }
    private val service by serviceLazy

    override suspend fun doWork(): Result {
        // Counts start at 0, so three runs may fetch. A fourth run, reached only through retries,
        // fails at once without reading input.
        if (runAttemptCount == 3) {
            return Result.failure()
        }

        try {
            // The keys must match those written in createRequest. A missing key throws here and
            // falls to the Throwable catch, so the work fails rather than retrying.
            val providerId =
                inputData.getString("providerId")?.let { Identifier.parse<DataProvider>(it) }
                    ?: throw IllegalArgumentException(
                        "Invalid provider id"
                    )

            val userId =
                inputData.getString("userId")?.let { Identifier.parse<User>(it) }
                    ?: throw IllegalArgumentException(
                        "Invalid user id"
                    )

            Timber.d("Fetching VCs from $providerId for $userId")
            service.fetch(userId, providerId, context)
        } catch (terminal: FetchService.Errors.Terminal) {
            Timber.e(terminal, "A terminal exception occurred")
            return Result.failure()
        } catch (nonTerminal: FetchService.Errors.NonTerminal) {
            Timber.e(nonTerminal, "A non-terminal exception occurred; retrying")
            return Result.retry()
        } catch (throwable: Throwable) {
            Timber.e(throwable, "An unknown exception occurred; aborting")
            return Result.failure()
        }

        return Result.success()
    }

    companion object FetchRequestFactory {

        /**
         * If the identifiers print as p1 and u1, this gives fetch_mhealth_work_p1_u1, a distinct
         * name for each provider and user pair.
         */
        fun createWorkName(
            providerId: Identifier<DataProvider>,
            userId: Identifier<User>
        ): String {
            return "fetch_mhealth_work_${providerId}_${userId}"
        }

        fun createRequest(providerId: Identifier<DataProvider>, userId: Identifier<User>): OneTimeWorkRequest {
            return OneTimeWorkRequest.Builder(FetchMHealthWorker::class.java)
                .addTag("fetch_mhealth_work")
                .setInputData(Data.Builder().apply {
                    putString("providerId", providerId.toString())
                    putString("userId", userId.toString())
                }.build())
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .setBackoffCriteria(
                    BackoffPolicy.LINEAR,
                    10000,
                    TimeUnit.MILLISECONDS
                )
                .build()
        }
    }
}
