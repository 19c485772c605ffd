/*
 * Builds client-application sync schedulers that all share one interval in minutes. The
 * no-argument constructor gives that interval a default of 15.
 */
package org.bralaren.android.phr.worker.clientapplicationsync;

import android.app.Application;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ClientApplicationSyncSchedulerFactory { private final long intervalMinutes;
  public ClientApplicationSyncSchedulerFactory(long intervalMinutes) { super();
    this.intervalMinutes = intervalMinutes; }
  
  // Default-argument constructor: bit 0 of the mask selects the 15 minute default interval.
  public ClientApplicationSyncSchedulerFactory(long intervalMinutes, int mask, DefaultConstructorMarker marker) {
    this((mask & 1) != 0 ? 15L : intervalMinutes); }

  /**
   * Mask 1 makes the 0L argument ignored, so the interval becomes 15.
   */
  public ClientApplicationSyncSchedulerFactory() { this(0L, 1, null); }
  
  /**
   * Each call returns a new scheduler with its own scheduled flag, set to false.
   */
  public final ClientApplicationSyncScheduler create(Application application) { Intrinsics.checkNotNullParameter(application, "application");
    return new ClientApplicationSyncScheduler(application, intervalMinutes); }
  
  }
