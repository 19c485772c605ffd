/*
 * Turns a pair of provider and user identifiers into work on the injected FetchManager. Neither
 * method fetches anything itself; each only enqueues through the manager, so timing and execution
 * rest with FetchManager.
 */
package org.bralaren.android.phr.model;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.user.User;
import org.bralaren.android.phr.worker.datafetch.FetchManager;

public final class DataFetchFacade {
    private final FetchManager dataFetchManager;

    public final void startFetch(Identifier<DataProvider> providerId, Identifier<User> userId) {
        Intrinsics.checkNotNullParameter(providerId, "providerId");
        Intrinsics.checkNotNullParameter(userId, "userId");
        this.dataFetchManager.enqueueVcFetch(providerId, userId);
    }

    public final void stopFetch(Identifier<DataProvider> providerId, Identifier<User> userId) {
        Intrinsics.checkNotNullParameter(providerId, "providerId");
        Intrinsics.checkNotNullParameter(userId, "userId");
        // Passes the same two ids to enqueueFetch rather than to the enqueueVcFetch call that
        // startFetch uses.
        this.dataFetchManager.enqueueFetch(providerId, userId);
    }

    public DataFetchFacade(FetchManager dataFetchManager) {
        Intrinsics.checkNotNullParameter(dataFetchManager, "dataFetchManager");
        this.dataFetchManager = dataFetchManager;
    }
}
