/*
 * Passes a ReadDataGroupSyncLog to the log repository's saveReadDataGroupSyncLog as a Kotlin
 * suspend-style call, which returns the suspension marker or Unit.
 */
package org.bralaren.android.phr.sync;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.bralaren.android.phr.data.log.LogRepository;
import org.bralaren.android.phr.data.log.readdatagroupsync.ReadDataGroupSyncLog;

public final class ReadDataGroupSyncLogDeleter {
    private final LogRepository logRepository;

    public ReadDataGroupSyncLogDeleter(LogRepository logRepository) {
        this.logRepository = logRepository;
    }

    public Object deleteSyncLog(
            ReadDataGroupSyncLog log,
            Continuation<? super Unit> continuation
    ) {
        Object result = this.logRepository.saveReadDataGroupSyncLog(log, continuation);
        // Hand the suspension marker back if the call suspended
        if(result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        // Unit is returned once the save completes without suspending, and any value the
        // repository produced is dropped.
        return Unit.INSTANCE;
    }
}
