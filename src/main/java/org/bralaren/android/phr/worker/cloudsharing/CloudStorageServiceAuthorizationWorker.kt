/*
 * Runs a background pass over every cloud connection that has consent. Connections awaiting
 * registration are registered and marked active, and active connections that the service no longer
 * reports as active are marked expired. The service is used for every step and holds all
 * connection state; this worker only decides which call to make. Any exception stops the loop and
 * asks WorkManager to retry until the attempt limit is passed.
 */
package org.bralaren.android.phr.worker.cloudsharing

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import org.koin.core.component.KoinComponent
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnectionState
import org.bralaren.android.phr.service.cloudsharing.CloudStorageService
import timber.log.Timber
import java.util.concurrent.TimeUnit

class CloudStorageServiceAuthorizationWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams), KoinComponent {

    /**
     * The service is fetched from the Koin container only when doWork first reads it, not when the
     * worker is constructed.
     */
    private val serviceLazy = lazy { getKoin().get<CloudStorageService>() }
    private val service by serviceLazy

    override suspend fun doWork(): Result {
        Timber.d("Doing CloudStorageServiceAuthorizationWorker...")
        return try {
            val connectionsWithConsent = service.getConnectionsWithConsent()

            // Connections in other states are left alone. A failed registration leaves the state
            // unchanged, so a later run tries to register it again.
            connectionsWithConsent.filter {
                it.connection.state == CloudConnectionState.NEEDS_REGISTRATION ||
                        it.connection.state == CloudConnectionState.ACTIVE
            }.forEach {
                when (it.connection.state) {
                    CloudConnectionState.NEEDS_REGISTRATION -> {
                        val success = service.registerUser(it.connection, it.consent)
                        if (success) {
                            service.markActive(it.connection)
                        } else {
                            Timber.d("Unable to register user, remaining in NEEDS_REGISTRATION")
                        }
                    }
                    CloudConnectionState.ACTIVE -> {
                        val isConnectionActive = service.isConnectionActive(it.connection)
                        if (!isConnectionActive) {
                            Timber.d("Setting connection ${it.connection.identifier} to expired")
                            service.markExpired(it.connection)
                        }
                    }
                    else -> {}
                }
            }

            Result.success()

        } catch (throwable: Throwable) {
            Timber.e(throwable, "Exception performing CloudStorageServiceAuthorizationWork")

            // runAttemptCount is 0 on the first run, so runs counted 0 to 3 retry and a fifth
            // failing run gives up. One exception also skips every connection after it in the
            // loop.
            if (runAttemptCount > 3) {
                Timber.d("Exceeded max retries; failing connection expiration work")
                Result.failure()
            } else {
                Timber.d("Retrying connection expiration work")
                Result.retry()
            }
        }
    }

    companion object RequestFactory {
        fun createRequest(): OneTimeWorkRequest {
            // The request needs a network connection. With linear backoff, retries wait about 10
            // s, 20 s, 30 s and so on.
            return OneTimeWorkRequest.Builder(CloudStorageServiceAuthorizationWorker::class.java)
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
