package org.bralaren.android.phr.worker.timesync

import java.util.Date
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import org.bralaren.android.phr.base.WorkerModel
import org.bralaren.android.phr.domain.clocksync.ClockSyncTimeFetcher

/**
 * Worker model of [RemoteClockSyncWorker]: syncs with the remote clock.
 */
class ClockSyncService(
    private val clockSyncTimeFetcher: ClockSyncTimeFetcher
) : WorkerModel() {

    /**
     * Fetches the remote time and returns how far it is ahead of the device clock, in
     * milliseconds (negative when behind).
     */
    suspend fun syncClockAndReturnDelta(): Long {
        val remoteTime = suspendCoroutineUninterceptedOrReturn<Date> { clockSyncTimeFetcher.fetchRemoteTime(it) }
        return remoteTime.time - Date().time
    }
}
