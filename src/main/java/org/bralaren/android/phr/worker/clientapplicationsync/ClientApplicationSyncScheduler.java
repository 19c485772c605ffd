/*
 * Keeps one periodic client-application sync job registered with WorkManager under a fixed unique
 * name. start enqueues it and stop cancels it. An in-memory flag stops repeated starts on the same
 * object from enqueuing again.
 */
package org.bralaren.android.phr.worker.clientapplicationsync;

import android.app.Application;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import kotlin.jvm.internal.Intrinsics;

/**
 * scheduled exists only in this instance, so a new scheduler starts at false and will enqueue
 * again.
 */
public final class ClientApplicationSyncScheduler { private final long intervalMinutes; private boolean scheduled; private final WorkManager workManager;
  public ClientApplicationSyncScheduler(Application application, long intervalMinutes) { super(); Intrinsics.checkNotNullParameter(application, "application"); this.intervalMinutes = intervalMinutes; WorkManager workManager = WorkManager.getInstance(application); Intrinsics.checkNotNullExpressionValue(workManager, "WorkManager.getInstance(application)"); this.workManager = workManager; }
  
  private final void schedule() { if (scheduled) {
       return; }
    // When a second enqueue happens, for example from another instance, REPLACE swaps out the job
    // already stored under this name.
    PeriodicWorkRequest request = ClientApplicationSyncWorker.Companion.createPeriodicRequest(intervalMinutes); workManager.enqueueUniquePeriodicWork("periodic_client_application_sync_work", ExistingPeriodicWorkPolicy.REPLACE, request);
    scheduled = true; }
  
  private final void cancel() { workManager.cancelUniqueWork("periodic_client_application_sync_work");
    // Clearing the flag lets a later start enqueue the job again.
    scheduled = false; }
  
  public final void start() { schedule(); }
  
  public final void stop() { cancel(); }
  
  }
