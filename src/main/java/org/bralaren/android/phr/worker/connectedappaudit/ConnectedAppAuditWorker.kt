/*
 * Audits this app's connections to other apps as a WorkManager job. It closes connections whose
 * app is no longer installed, then checks each consented app id: ids with recent metadata get
 * their interface elements fetched, and the rest get a full audit. The callback-based task methods
 * are turned into suspend calls by handing them the coroutine continuation. A failed step is
 * logged and sets a shared error flag instead of ending the run, so later steps go on with empty
 * data. The flag then picks success, retry or failure.
 */
package org.bralaren.android.phr.worker.connectedappaudit

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import java.util.Date
import java.util.concurrent.TimeUnit
import org.bralaren.android.phr.base.WorkerFactoryProvider
import org.bralaren.android.phr.data.interapp.models.ClientApplicationMetadata
import org.bralaren.android.phr.data.interapp.models.Connection
import timber.log.Timber
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class ConnectedAppAuditWorker(
    private val appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Created lazily on first use, so the worker factory is not touched until doWork runs.
     */
    private val auditService : ConnectedAppAuditTask by lazy {
        WorkerFactoryProvider.createWorkerFactory(this).create(ConnectedAppAuditTask::class.java)
    }

    /**
     * runAttemptCount is 0 on the first run, so runs with counts 0 to 4 may retry; the run with
     * count 5 ends in failure.
     */
    private fun shouldRetry() = runAttemptCount < 5

    //builds a one-time request that WorkManager retries with exponential backoff

    companion object RequestFactory {
        fun buildRequest() =
            OneTimeWorkRequest.Builder(ConnectedAppAuditWorker::class.java)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.SECONDS)
                .build()
    }

    /**
     * Run and save the application interface element audit for the given app id.
     */
    private suspend fun auditAppId(appId: String) {
        // The task resumes the continuation when it finishes, and this call returns at that point.
        suspendCoroutineUninterceptedOrReturn<Unit> { auditService.saveClientApplicationInterfaceElements(appContext, appId, it) }
    }

    private suspend fun processConnection(connection: Connection) {
        //if app is no longer installed, close connection
        if (auditService.isAppInstalled(connection, appContext).not()) {
            suspendCoroutineUninterceptedOrReturn<Unit> { auditService.closeConnection(connection, it) }
        }
    }

    override suspend fun doWork(): Result {
        var errorOccurred = false
        Timber.i("Beginning connected app audit")

        // A failed load gives an empty list, so the consent and metadata steps below still run.
        val connections = try {
            val connectionList = suspendCoroutineUninterceptedOrReturn<List<Connection>> { auditService.getConnections(it) }
            connectionList
        } catch (ex: Throwable) {
            Timber.e(ex)
            errorOccurred = true
            listOf()
        }
        Timber.i("Found ${connections.size} connections")

        connections.forEach {
            try {
                processConnection(it)
            } catch (ex: Throwable) {
                Timber.e(ex)
                errorOccurred = true
            }
        }

        // Every consented id is checked below, whether or not it has an open connection.
        val consentedAppIds = try {
            suspendCoroutineUninterceptedOrReturn<Set<String>> { auditService.getAllConsentedAppIds(it) }
        } catch (ex: Throwable) {
            Timber.e(ex)
            errorOccurred = true
            emptySet<String>()
        }

        //query for application metadata
        val audits = try {
            // Keyed by appId for lookup; associateBy keeps the last entry for a duplicate id.
            suspendCoroutineUninterceptedOrReturn<List<ClientApplicationMetadata>> {
                auditService.getClientApplicationMetadata(consentedAppIds, it)
            }.associateBy { it.appId }
        } catch (ex: Throwable) {
            Timber.e(ex)
            errorOccurred = true
            emptyMap<String, ClientApplicationMetadata>()
        }
        val now = Date()
        val appIdsMissingAudits = mutableListOf<String>()
        consentedAppIds.forEach {
            // A missing entry, or one older than 86,400,000 ms, needs a new audit. For example,
            // metadata 25 hours old is 90,000,000 ms old and is queued.
            val audit = audits[it]
            //if metadata was never fetched, or occurred more than 24 hours ago, fetch again
            if (audit == null || (now.time - audit.createDate.time) > (1000 * 60 * 60 * 24)) {
                appIdsMissingAudits += it
            } else {
                // Metadata is under 24 hours old, so only the interface elements are fetched, by
                // appId.
                suspendCoroutineUninterceptedOrReturn<Unit> { cont -> auditService.fetchClientApplicationInterfaceElements(audit.appId, cont) }
            }
        }
        Timber.i("Found ${appIdsMissingAudits.size} app ids ever connected")
        //for elements missing an audit, we need to create them
        appIdsMissingAudits.forEach {
            try {
                auditAppId(it)
            } catch (ex: Throwable) {
                Timber.e(ex)
                errorOccurred = true
            }
        }
        // Any flagged error gives a retry with backoff while attempts remain, and failure after
        // that.
        return if (errorOccurred && shouldRetry()) {
            Timber.i("Retrying")
            Result.retry()
        } else if (errorOccurred) {
            Timber.i("Exceeded max retries")
            Result.failure()
        } else
            Result.success()
    }
}
