/*
 * Checks an entered passcode as a suspend call by handing the char array and continuation to
 * ScreenLockRepository.verifyPasscode. It returns that Boolean verdict or the suspension marker
 * unchanged, and keeps no state.
 */
package org.bralaren.android.phr.screenlock.usecase;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.screenlock.ScreenLockRepository;

public final class PasscodeVerifier {
  private final ScreenLockRepository screenLockRepository;

  public final Object verifyPasscode(char[] passcode, Continuation<? super Boolean> continuation) {
    return this.screenLockRepository.verifyPasscode(passcode, continuation);
  }

  public PasscodeVerifier(ScreenLockRepository screenLockRepository) {
    Intrinsics.checkParameterIsNotNull(screenLockRepository, "screenLockRepository");
    this.screenLockRepository = screenLockRepository;
  }
}
