/*
 * Starts or enqueues the app's background work from one place, through seven injected schedulers
 * and workers held as final fields. runAllSyncs starts the clock sync, provider sync, data fetch
 * and client application sync, then enqueues the connected-app audit and an immediate data
 * migration. runReadSyncs is narrower: it enqueues a read data group sync and then a forced data
 * migration. Both methods use the same DataMigrationScheduler but call different enqueue methods
 * on it.
 */
package org.bralaren.android.phr.model;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.worker.clientapplicationsync.ClientApplicationSyncScheduler;
import org.bralaren.android.phr.worker.connectedappaudit.ConnectedAppAuditScheduler;
import org.bralaren.android.phr.worker.datafetch.FetchManager;
import org.bralaren.android.phr.worker.datamigration.DataMigrationScheduler;
import org.bralaren.android.phr.worker.providersync.ProviderSyncScheduler;
import org.bralaren.android.phr.worker.readdatagroupsync.ReadDataGroupSyncScheduler;
import org.bralaren.android.phr.worker.timesync.TimeSyncWorker;

public final class SyncCoordinator {
    private final FetchManager dataFetchManager;
    private final ProviderSyncScheduler providerSyncManager;
    private final ClientApplicationSyncScheduler clientApplicationSyncManager;
    private final ConnectedAppAuditScheduler connectedAppAuditManager;
    private final DataMigrationScheduler dataMigrationManager;
    private final TimeSyncWorker remoteClockSyncManager;
    private final ReadDataGroupSyncScheduler readDataGroupSyncManager;

    public final void runAllSyncs() {
        // The calls run in this fixed order, each returning before the next begins; an exception
        // from one skips the rest, so the migration enqueue at the end is reached only when every
        // earlier call returns normally.
        this.remoteClockSyncManager.start();
        this.providerSyncManager.start();
        this.dataFetchManager.start();
        this.clientApplicationSyncManager.start();
        this.connectedAppAuditManager.enqueue();
        this.dataMigrationManager.enqueueImmediateDataMigration();
    }

    public final void runReadSyncs() {
        // Leaves the four schedulers started by runAllSyncs untouched; only the read sync and the
        // migration are queued.
        this.readDataGroupSyncManager.enqueueSync();
        this.dataMigrationManager.enqueueForcedDataMigration();
    }

    public SyncCoordinator(FetchManager dataFetchManager, ProviderSyncScheduler providerSyncManager, ClientApplicationSyncScheduler clientApplicationSyncManager, ConnectedAppAuditScheduler connectedAppAuditManager, DataMigrationScheduler dataMigrationManager, TimeSyncWorker remoteClockSyncManager, ReadDataGroupSyncScheduler readDataGroupSyncManager) {
        Intrinsics.checkNotNullParameter(dataFetchManager, "dataFetchManager");
        Intrinsics.checkNotNullParameter(providerSyncManager, "providerSyncManager");
        Intrinsics.checkNotNullParameter(clientApplicationSyncManager, "clientApplicationSyncManager");
        Intrinsics.checkNotNullParameter(connectedAppAuditManager, "connectedAppAuditManager");
        Intrinsics.checkNotNullParameter(dataMigrationManager, "dataMigrationManager");
        Intrinsics.checkNotNullParameter(remoteClockSyncManager, "remoteClockSyncManager");
        Intrinsics.checkNotNullParameter(readDataGroupSyncManager, "readDataGroupSyncManager");
        this.dataFetchManager = dataFetchManager;
        this.providerSyncManager = providerSyncManager;
        this.clientApplicationSyncManager = clientApplicationSyncManager;
        this.connectedAppAuditManager = connectedAppAuditManager;
        this.dataMigrationManager = dataMigrationManager;
        this.remoteClockSyncManager = remoteClockSyncManager;
        this.readDataGroupSyncManager = readDataGroupSyncManager;
    }
}
