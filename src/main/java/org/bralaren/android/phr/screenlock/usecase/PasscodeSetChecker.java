/*
 * Answers, as a suspend call, by forwarding the continuation to the repository's
 * isBiometricsEnabled and returning its Boolean or the suspension marker unchanged.
 */
package org.bralaren.android.phr.screenlock.usecase;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.screenlock.ScreenLockRepository;

public final class PasscodeSetChecker {
  private final ScreenLockRepository screenLockRepository;

  public final Object isPasscodeSet(Continuation<? super Boolean> continuation) {
    return this.screenLockRepository.isBiometricsEnabled(continuation);
  }

  public PasscodeSetChecker(ScreenLockRepository screenLockRepository) {
    Intrinsics.checkParameterIsNotNull(screenLockRepository, "screenLockRepository");
    this.screenLockRepository = screenLockRepository;
  }
}
