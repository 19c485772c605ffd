/*
 * Answers a synchronous yes/no question about clock sync by passing back the boolean from the
 * injected RemoteClockSyncService's needsSync call, and keeps no state beyond that service.
 */
package org.bralaren.android.phr.domain.clocksync;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.common.time.clocksync.RemoteClockSyncService;

public final class ClockSyncStatusChecker {
  private final RemoteClockSyncService clockSyncService;

  public ClockSyncStatusChecker(RemoteClockSyncService remoteClockSyncService) {
    Intrinsics.checkParameterIsNotNull(remoteClockSyncService, "remoteClockSyncService");
    this.clockSyncService = remoteClockSyncService;
  }

  public final boolean isClockSynced() {
    return this.clockSyncService.needsSync();
  }
}
