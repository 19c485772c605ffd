/*
 * Finishes a data sync. It reads the sync status, closes it with a success flag and a synchronized
 * timestamp, and collects the record IDs the sync wrote. It then tells connected apps about update
 * events for those records and stops the fetch notification. Callback-style use cases are turned
 * into suspend functions by handing them the current continuation directly. When synchronized time
 * is unavailable, getSyncTime throws AbortedException, so completeSync fails before anything is
 * marked complete.
 */
package org.bralaren.android.phr.worker.datafetch

import android.content.Context
import java.util.Date
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.phr.base.WorkerModel
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.datagroup.models.DataSyncEventIdentifier
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.log.datasync.DataSyncStatus
import org.bralaren.android.phr.datasync.DataSyncCompleter
import org.bralaren.android.phr.datasync.GetDataSyncStatus
import org.bralaren.android.phr.interapp.NotifyConnectedAppsOfNewDataUseCase
import org.bralaren.android.phr.notifications.NotificationStopper
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupUpdateEvent
import org.bralaren.android.phr.sync.DataSyncRecordIdsQuery
import org.bralaren.android.phr.sync.ReadDataGroupUpdateEventQuery
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class CompletionWorkerModel(
    private val getDataSyncStatusUseCase: GetDataSyncStatus,
    private val completeDataSyncStatusUseCase: DataSyncCompleter,
    private val showRecordsFetchCompleteNotificationUseCase: NotificationStopper,
    private val notifyConnectedAppsOfNewDataUseCase: NotifyConnectedAppsOfNewDataUseCase,
    private val getReadDataGroupUpdateEventsUseCase: ReadDataGroupUpdateEventQuery,
    private val getRecordIdentifiersUseCase: DataSyncRecordIdsQuery
) : WorkerModel() {

    /**
     * The timestamp is computed while the arguments are evaluated, so a missing synchronized time
     * throws AbortedException before complete is ever called.
     */
    suspend fun completeSync(status: DataSyncStatus, succeeded: Boolean): DataSyncStatus {
        return completeDataSyncStatusUseCase.complete(
            status,
            succeeded,
            getSyncTime()
        )
    }

    suspend fun getSyncStatus(id: Identifier<DataSyncStatus>): DataSyncStatus {
        // The use case gets the continuation itself; by the standard library contract it either
        // returns the status directly or returns the suspension marker and resumes the
        // continuation later.
        return suspendCoroutineUninterceptedOrReturn { getDataSyncStatusUseCase.invoke(id, it) }
    }

    suspend fun getRecordIdentifiers(status: DataSyncStatus): Set<Identifier<EncryptedFHIRRRecord>> {
        // The sync event key is built from user, provider and start time, so the returned IDs
        // belong only to that single sync run.
        val eventId = DataSyncEventIdentifier(status.userId, status.providerId, status.startTime)
        return suspendCoroutineUninterceptedOrReturn { getRecordIdentifiersUseCase.readSyncedRecordIds(eventId, it) }
    }

    suspend fun notifyConnectedApps(
        recordIdentifiers: Set<Identifier<EncryptedFHIRRRecord>>,
        startEpochTime: Date,
        context: Context
    ) {
        // Query from 1 ms before the start time
        val queryDate = Date(startEpochTime.time.minus(1))
        // Every update event since the query date is read, then only those whose recordId this
        // sync wrote are kept, which drops updates from other syncs in the same window.
        val events = suspendCoroutineUninterceptedOrReturn<List<ReadDataGroupUpdateEvent>> {
            getReadDataGroupUpdateEventsUseCase.readUpdateEventsSince(queryDate, it)
        }.filter {
            recordIdentifiers.contains(it.recordId)
        }
        // Connected apps receive the unshifted start time, not the query date; an empty filtered
        // list is still passed on.
        notifyConnectedAppsOfNewDataUseCase(context, events, startEpochTime)
    }

    fun getSyncTime(): Date = SynchronizedTime.getTimeOrNull()
        ?: throw FetchException.AbortedException.INSTANCE

    /**
     * Calls stop on the notification stopper with the given context.
     */
    fun showFetchCompleteNotification(context: Context) {
        showRecordsFetchCompleteNotificationUseCase.stop(context)
    }
}
