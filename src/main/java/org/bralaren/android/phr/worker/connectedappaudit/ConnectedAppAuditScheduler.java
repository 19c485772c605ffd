/*
 * Enqueues one immediate connected-app audit job through WorkManager under a fixed unique name.
 * The request comes from the audit worker's factory.
 */
package org.bralaren.android.phr.worker.connectedappaudit;

import android.app.Application;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectedAppAuditScheduler { private final WorkManager workManager;
  
  public ConnectedAppAuditScheduler(Application application) {
    super(); Intrinsics.checkNotNullParameter(application, "application"); WorkManager workManager = WorkManager.getInstance(application); Intrinsics.checkNotNullExpressionValue(workManager, "WorkManager.getInstance(application)");
    this.workManager = workManager; }
  
  public final void enqueue() { OneTimeWorkRequest request = ConnectedAppAuditWorker.RequestFactory.buildRequest();
    // REPLACE cancels any pending or running job with this name first. Repeated calls therefore
    // leave only the latest audit queued.
    workManager.enqueueUniqueWork("immediate_connected_app_audit_work", ExistingWorkPolicy.REPLACE, request); }
  
  }
