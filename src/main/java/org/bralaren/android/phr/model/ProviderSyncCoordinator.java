/*
 * Stops three background schedulers in one call: runProviderSyncs calls stop on the provider sync
 * scheduler, then on the fetch manager, then on the client application sync scheduler. The class
 * keeps no state beyond these three references.
 */
package org.bralaren.android.phr.model;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.worker.clientapplicationsync.ClientApplicationSyncScheduler;
import org.bralaren.android.phr.worker.datafetch.FetchManager;
import org.bralaren.android.phr.worker.providersync.ProviderSyncScheduler;

public final class ProviderSyncCoordinator {
    private final FetchManager dataFetchManager;
    private final ProviderSyncScheduler providerSyncManager;
    private final ClientApplicationSyncScheduler clientApplicationSyncManager;

    public final void runProviderSyncs() {
        // The stops run one after another on the caller's thread; if one throws, the later ones
        // are never reached.
        this.providerSyncManager.stop();
        this.dataFetchManager.stop();
        this.clientApplicationSyncManager.stop();
    }

    public ProviderSyncCoordinator(FetchManager dataFetchManager, ProviderSyncScheduler providerSyncManager, ClientApplicationSyncScheduler clientApplicationSyncManager) {
        Intrinsics.checkNotNullParameter(dataFetchManager, "dataFetchManager");
        Intrinsics.checkNotNullParameter(providerSyncManager, "providerSyncManager");
        Intrinsics.checkNotNullParameter(clientApplicationSyncManager, "clientApplicationSyncManager");
        this.dataFetchManager = dataFetchManager;
        this.providerSyncManager = providerSyncManager;
        this.clientApplicationSyncManager = clientApplicationSyncManager;
    }
}
