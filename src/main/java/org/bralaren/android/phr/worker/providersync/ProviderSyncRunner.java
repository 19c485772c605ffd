/*
 * Runs a provider sync by looking up when the app package was last installed or updated. It hands
 * that time, the previous run time and two fixed durations to SyncDataProvidersUseCase and returns
 * its coroutine result.
 */
package org.bralaren.android.phr.worker.providersync;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Date;

import kotlin.coroutines.Continuation;

import org.bralaren.android.phr.base.WorkerModel;
import org.bralaren.android.phr.selectprovider.SyncDataProvidersUseCase;

/**
 * ProviderSyncRunner
 *
 * Syncs the data providers, passing the time the app was last updated
 *
 */
public final class ProviderSyncRunner extends WorkerModel {

    private final SyncDataProvidersUseCase syncDataProvidersUseCase;

    public ProviderSyncRunner(SyncDataProvidersUseCase syncDataProvidersUseCase) {
        super();
        this.syncDataProvidersUseCase = syncDataProvidersUseCase;
    }

    public final Object syncProviders(Context appContext, Date lastExecutionTime, Continuation<? super Integer> continuation)
            throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException if the lookup of the app's own package fails.
        PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        long appUpdatedTime = packageInfo.lastUpdateTime;
        // The durations read as milliseconds: 30 * 60 * 1000 is 1,800,000 (thirty minutes) and 5 *
        // 60 * 1000 is 300,000 (five minutes); the Object result is either the Integer outcome or
        // the coroutine suspension marker.
        return syncDataProvidersUseCase.invoke(lastExecutionTime, appUpdatedTime,
            30 * 60 * 1000L, 5 * 60 * 1000L, continuation);
    }
}
