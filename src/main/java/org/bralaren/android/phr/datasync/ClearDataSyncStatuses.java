/*
 * Clears stored logs through the log repository as one suspending call, passing the caller's
 * continuation straight to clearLogs.
 */
package org.bralaren.android.phr.datasync;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.bralaren.android.phr.data.log.LogRepository;

public final class ClearDataSyncStatuses {
	private final LogRepository logRepository;

	public ClearDataSyncStatuses(LogRepository logRepository) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(logRepository, "logRepository");
		this.logRepository = logRepository;
	}

	public final Object invoke(Continuation<? super Unit> continuation) {
		Object result = this.logRepository.clearLogs(continuation);
		// Only the suspension marker goes back as is; any other result from clearLogs is dropped
		// and Unit returned instead.
		if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
			return result;
		}
		return Unit.INSTANCE;
	}
}
