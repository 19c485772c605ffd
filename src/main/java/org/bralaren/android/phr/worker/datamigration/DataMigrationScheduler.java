package org.bralaren.android.phr.worker.datamigration;

import android.app.Application;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

/**
 * DataMigrationScheduler
 *
 * Enqueues the unique data migration work, either normally or with migrations forced.
 */
public final class DataMigrationScheduler {

    private final WorkManager workManager;

    public DataMigrationScheduler(Application application) {
        workManager = WorkManager.getInstance(application);
    }

    /**
     * KEEP leaves any unfinished work under this name in place, so this request is dropped while
     * an earlier migration is still pending or running.
     */
    public final void enqueueImmediateDataMigration() {
        DataMigrationWorker.Config config = new DataMigrationWorker.Config(false, 2);
        OneTimeWorkRequest workRequest =
            DataMigrationWorker.Companion.createRequest(config);

        workManager.enqueueUniqueWork(
            "immediate_data_migration_work",
            ExistingWorkPolicy.KEEP,
            workRequest
        );
    }

    // Forces the migrations to run
    public final void enqueueForcedDataMigration() {
        DataMigrationWorker.Config config = new DataMigrationWorker.Config(true, 2);
        OneTimeWorkRequest workRequest =
            DataMigrationWorker.Companion.createRequest(config);

        // Same unique name as the normal request; a forced run is appended after any unfinished
        // migration so it still runs once that work completes.
        workManager.enqueueUniqueWork(
            "immediate_data_migration_work",
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            workRequest
        );
    }
}
