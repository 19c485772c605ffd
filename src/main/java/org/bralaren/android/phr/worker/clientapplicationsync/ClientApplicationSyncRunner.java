/*
 * Runs one client-application sync. It reads this app's own last-update time from the package
 * manager. It passes that time, the caller's date and two fixed durations to the injected use
 * case. It returns whatever that suspending call yields, either its Integer or the
 * coroutine-suspended marker.
 */
package org.bralaren.android.phr.worker.clientapplicationsync;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Date;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.base.WorkerModel;
import org.bralaren.android.phr.interapp.SyncClientApplicationsUseCase;

public final class ClientApplicationSyncRunner extends WorkerModel { private final SyncClientApplicationsUseCase syncClientApplicationsUseCase;
  
  public ClientApplicationSyncRunner(SyncClientApplicationsUseCase syncClientApplicationsUseCase) {
    super(); Intrinsics.checkNotNullParameter(syncClientApplicationsUseCase, "syncClientApplicationsUseCase"); this.syncClientApplicationsUseCase = syncClientApplicationsUseCase; }
  
  /**
   * The lookup uses the running package's own name. Flags 0 asks for no optional package fields.
   * NameNotFoundException is declared but would need the app's own package to be missing.
   */
  public final Object sync(Context context, Date date, Continuation<? super Integer> continuation) throws PackageManager.NameNotFoundException { PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    // lastUpdateTime is in milliseconds since the epoch. Boxing it and unboxing it again leaves
    // the value unchanged.
    Long lastUpdateTime = Long.valueOf(packageInfo.lastUpdateTime); SyncClientApplicationsUseCase syncClientApplicationsUseCase = this.syncClientApplicationsUseCase; long lastUpdateMillis = lastUpdateTime.longValue();
    // The two trailing time arguments are the use case's defaults (30 and 5 minutes).
    return syncClientApplicationsUseCase.invoke(date, lastUpdateMillis, 30 * 60 * 1000L, 5 * 60 * 1000L, continuation); }
  
  }
