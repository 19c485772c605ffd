/*
 * Looks up the screen-lock backoff for a given moment. fetchBackoff passes the caller-supplied
 * Date and continuation to the repository's getBackoff, so the answer depends on the instant the
 * caller picks rather than on a clock read here.
 */
package org.bralaren.android.phr.screenlock.usecase;

import java.util.Date;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.screenlock.ScreenLockBackoff;
import org.bralaren.android.phr.data.screenlock.ScreenLockRepository;

public final class ScreenLockBackoffFetcher {
  private final ScreenLockRepository screenLockRepository;

  public final Object fetchBackoff(Date instantOfCheck, Continuation<? super ScreenLockBackoff> continuation) {
    return this.screenLockRepository.getBackoff(instantOfCheck, continuation);
  }

  public ScreenLockBackoffFetcher(ScreenLockRepository screenLockRepository) {
    Intrinsics.checkParameterIsNotNull(screenLockRepository, "screenLockRepository");
    this.screenLockRepository = screenLockRepository;
  }
}
