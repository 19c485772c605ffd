/*
 * Fetches the remote time as a suspend-style call: fetchRemoteTime hands its Continuation straight
 * to the service's sync, so the caller gets back either a Date or the coroutine suspension marker,
 * unchanged.
 */
package org.bralaren.android.phr.domain.clocksync;

import java.util.Date;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.common.time.clocksync.RemoteClockSyncService;

public final class ClockSyncTimeFetcher {
  private final RemoteClockSyncService clockSyncService;

  public final Object fetchRemoteTime(Continuation<? super Date> continuation) {
    return this.clockSyncService.sync(continuation);
  }

  public ClockSyncTimeFetcher(RemoteClockSyncService remoteClockSyncService) {
    Intrinsics.checkParameterIsNotNull(remoteClockSyncService, "remoteClockSyncService");
    this.clockSyncService = remoteClockSyncService;
  }
}
