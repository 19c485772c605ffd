/*
 * Hands one data sync status to the log repository's updateSyncStatus, a different call from the
 * saveDataSyncStatus used for saving, as a suspending action.
 */
package org.bralaren.android.phr.datasync;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.bralaren.android.phr.data.log.LogRepository;
import org.bralaren.android.phr.data.log.datasync.DataSyncStatus;

public final class UpdateDataSyncStatus {
	private final LogRepository logRepository;

	public UpdateDataSyncStatus(LogRepository logRepository) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(logRepository, "logRepository");
		this.logRepository = logRepository;
	}

	public final Object invoke(DataSyncStatus dataSyncStatus, Continuation<? super Unit> continuation) {
		Object result = this.logRepository.updateSyncStatus(dataSyncStatus, continuation);
		// Returns the suspension marker when the update suspends and Unit otherwise, dropping the
		// repository's own result.
		if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
			return result;
		}
		return Unit.INSTANCE;
	}
}
