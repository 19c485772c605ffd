/*
 * Keeps three periodic jobs, provider, issuer and vaccine sync, running on one shared repeat
 * interval. start enqueues all three under fixed unique names, and stop cancels them. An in-memory
 * flag makes repeated start calls on the same instance do nothing until stop clears it.
 */
package org.bralaren.android.phr.worker.providersync;

import android.app.Application;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import org.bralaren.android.phr.worker.vaccinesync.VaccineSyncWorker;

/**
 * ProviderSyncScheduler
 *
 * Schedules the periodic provider sync work
 *  - `start` enqueues it once until `stop` cancels it
 *
 */
public final class ProviderSyncScheduler {
    /**
     * The flag is per instance and not persisted, so another instance, or this one after a process
     * restart, enqueues again, and REPLACE swaps out the existing periodic work.
     */
    private boolean scheduled;
    private final long repeatInterval;
    private final WorkManager workManager;

    public ProviderSyncScheduler(Application application, long repeatInterval) {
        this.repeatInterval = repeatInterval;
        workManager = WorkManager.getInstance(application);
    }

    private final void schedule() {
        if (scheduled) return;

        PeriodicWorkRequest workRequest = ProviderSyncWorker.Companion.createPeriodicRequest(repeatInterval);
        workManager.enqueueUniquePeriodicWork(
            "periodic_provider_sync_work",
            ExistingPeriodicWorkPolicy.REPLACE, workRequest);
        // The issuer and vaccine directories come from the same support backend, on the same period.
        workManager.enqueueUniquePeriodicWork("periodic_issuer_sync_work",
            ExistingPeriodicWorkPolicy.REPLACE, IssuerSyncWorker.Companion.createRequest(repeatInterval));
        workManager.enqueueUniquePeriodicWork("periodic_vaccine_sync_work",
            ExistingPeriodicWorkPolicy.REPLACE, VaccineSyncWorker.Companion.newPeriodicRequest(repeatInterval));

        scheduled = true;
    }

    private final void cancel() {
        workManager.cancelUniqueWork("periodic_provider_sync_work");
        workManager.cancelUniqueWork("periodic_issuer_sync_work");
        workManager.cancelUniqueWork("periodic_vaccine_sync_work");
        // Resetting the flag lets a later start enqueue all three jobs again; cancelling names
        // that were never enqueued has no effect.
        scheduled = false;
    }

    public final void start() {
        schedule();
    }

    public final void stop() {
        cancel();
    }
}
