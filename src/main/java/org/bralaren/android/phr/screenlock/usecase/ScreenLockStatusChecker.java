/*
 * Reports whether screen lock counts as enabled by returning the repository's isDeviceSecure
 * answer directly, with no caching, so each call reflects the repository's current view.
 */
package org.bralaren.android.phr.screenlock.usecase;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.screenlock.ScreenLockRepository;

public final class ScreenLockStatusChecker {
  private final ScreenLockRepository screenLockRepository;

  public ScreenLockStatusChecker(ScreenLockRepository screenLockRepository) {
    Intrinsics.checkParameterIsNotNull(screenLockRepository, "screenLockRepository");
    this.screenLockRepository = screenLockRepository;
  }

  public final boolean isScreenLockEnabled() {
    return this.screenLockRepository.isDeviceSecure();
  }
}
