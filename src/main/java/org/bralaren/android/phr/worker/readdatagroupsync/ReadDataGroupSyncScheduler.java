/*
 * Enqueues a one-time sync for the data group id and last sync time fixed at construction; every
 * call builds a fresh request from those same values.
 */
package org.bralaren.android.phr.worker.readdatagroupsync;

import android.app.Application;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

/**
 * ReadDataGroupSyncScheduler
 *
 * Enqueues the unique read data group sync work, replacing any pending one
 *
 */
public final class ReadDataGroupSyncScheduler {
    private final int dataGroupId;
    private final long lastSyncTime;
    private final WorkManager workManager;

    public ReadDataGroupSyncScheduler(Application application, int dataGroupId, long lastSyncTime) {
        this.dataGroupId = dataGroupId;
        this.lastSyncTime = lastSyncTime;
        workManager = WorkManager.getInstance(application);
    }

    public final void enqueueSync() {
        OneTimeWorkRequest workRequest = ReadDataGroupSyncWorker.Companion.createRequest(dataGroupId, lastSyncTime);
        // The unique name does not include the group id, so with REPLACE a new request cancels
        // whatever read sync is pending or running, for any group.
        workManager.enqueueUniqueWork(
            "read_data_group_sync_work",
            ExistingWorkPolicy.REPLACE, workRequest);
    }
}
