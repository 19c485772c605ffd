/*
 * Locks the screen through ScreenLockRepository, bracketing the call with GlobalIdlingRegistry
 * busy and idle signals, and also reports whether a lock exemption is active.
 */
package org.bralaren.android.phr.screenlock.usecase;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.screenlock.ScreenLockRepository;
import org.bralaren.android.phr.util.GlobalIdlingRegistry;

public final class ScreenLockLocker {
  private final ScreenLockRepository screenLockRepository;

  public final void lockScreen() {
    GlobalIdlingRegistry.INSTANCE.signalBusy();

    try {
      this.screenLockRepository.lock();
      Unit result = Unit.INSTANCE;
    } finally {
      GlobalIdlingRegistry.INSTANCE.waitForIdle();
    }
  }

  /** True while a timed exemption (another app in front at the user's request) holds off locking. */
  public final boolean isExemptionActive() {
    return this.screenLockRepository.isExemptionActive();
  }

  public ScreenLockLocker(ScreenLockRepository screenLockRepository) {
    Intrinsics.checkParameterIsNotNull(screenLockRepository, "screenLockRepository");
    this.screenLockRepository = screenLockRepository;
  }
}
