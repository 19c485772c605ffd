/*
 * Runs the launch context repository's saveReferrerDetailsIfNeeded step as a Kotlin suspend-style
 * call, which returns the suspension marker or Unit.
 */
package org.bralaren.android.phr.launchcontext;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.bralaren.android.phr.data.launchcontext.LaunchContextRepository;

public final class LaunchContextClearer {
    private final LaunchContextRepository launchContextRepository;

    public LaunchContextClearer(LaunchContextRepository launchContextRepository) {
        this.launchContextRepository = launchContextRepository;
    }

    public Object clearLaunchContext(Continuation<? super Unit> continuation) {
        Object result = this.launchContextRepository.saveReferrerDetailsIfNeeded(continuation);
        // Hand the suspension marker back if the call suspended
        if(result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        // Whatever the repository returned without suspending is ignored, and the caller only
        // learns that the step finished.
        return Unit.INSTANCE;
    }
}
