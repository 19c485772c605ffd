package org.bralaren.android.phr.worker.timesync

import android.app.Application
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.WorkManager
import org.bralaren.android.phr.worker.remoteconfig.RemoteConfigSyncWorker

/**
 * Schedules the periodic remote clock sync ([RemoteClockSyncWorker]) and remote config sync, each under one unique work name.
 * Both intervals are in minutes. The scheduled flag belongs to this instance only.
 */
class TimeSyncWorker(
    application: Application,
    private val repeatInterval: Long,
    private val initialDelay: Long
) {
    private val workManager = WorkManager.getInstance(application)
    private var scheduled = false

    fun start() {
        if (scheduled) return

        // KEEP leaves a clock sync already scheduled by an earlier run of the app in place.
        workManager.enqueueUniquePeriodicWork(
            "periodic_remote_clock_sync_work",
            ExistingPeriodicWorkPolicy.KEEP,
            RemoteClockSyncWorker.buildPeriodicRequest(repeatInterval, initialDelay)
        )
        // The remote config names the clock's NTP hosts; it is kept fresh on the same period.
        workManager.enqueueUniquePeriodicWork(
            "periodic_remote_config_sync_work",
            ExistingPeriodicWorkPolicy.KEEP,
            RemoteConfigSyncWorker.createRequest(repeatInterval)
        )
        scheduled = true
    }
}
