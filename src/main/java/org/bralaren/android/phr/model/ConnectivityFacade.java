/*
 * Delegates network-state queries to the injected ConnectivityStatusProvider and returns its
 * ConnectivityState unchanged, adding only a null check on the context.
 */
package org.bralaren.android.phr.model;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.service.ConnectivityState;
import org.bralaren.android.phr.service.ConnectivityStatusProvider;

public final class ConnectivityFacade {
    private final ConnectivityStatusProvider connectivityManagerService;

    public final ConnectivityState getConnectivityState(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Nothing is stored between calls, so each call goes to the provider again.
        return this.connectivityManagerService.getNetworkState(context);
    }

    public ConnectivityFacade(ConnectivityStatusProvider connectivityManagerService) {
        Intrinsics.checkNotNullParameter(connectivityManagerService, "connectivityManagerService");
        this.connectivityManagerService = connectivityManagerService;
    }
}
