/*
 * Changes the screen-lock passcode by passing both char arrays to ScreenLockRepository as a
 * suspend call, and reduces the repository's outcome to Unit.
 */
package org.bralaren.android.phr.screenlock.usecase;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.screenlock.ScreenLockRepository;

public final class PasscodeChanger {
  private final ScreenLockRepository screenLockRepository;

  public final Object changePasscode(char[] oldPasscode, char[] newPasscode, Continuation<? super Unit> continuation) {
    Object result = this.screenLockRepository.changePasscode(oldPasscode, newPasscode, continuation);
    // If the repository suspended, the marker must travel back up so the coroutine can resume
    // later; otherwise whatever it returned is dropped and Unit is returned.
    return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
  }

  public PasscodeChanger(ScreenLockRepository screenLockRepository) {
    Intrinsics.checkParameterIsNotNull(screenLockRepository, "screenLockRepository");
    this.screenLockRepository = screenLockRepository;
  }
}
