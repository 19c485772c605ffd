/*
 * Persists one data sync status through the log repository's saveDataSyncStatus as a suspending
 * action.
 */
package org.bralaren.android.phr.datasync;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.bralaren.android.phr.data.log.LogRepository;
import org.bralaren.android.phr.data.log.datasync.DataSyncStatus;

public final class SaveDataSyncStatus {
	private final LogRepository logRepository;

	public SaveDataSyncStatus(LogRepository logRepository) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(logRepository, "logRepository");
		this.logRepository = logRepository;
	}

	public final Object invoke(DataSyncStatus dataSyncStatus, Continuation<? super Unit> continuation) {
		Object o = this.logRepository.saveDataSyncStatus(dataSyncStatus, continuation);
		// A suspension marker is returned as is so the coroutine can resume later; a completed
		// save yields Unit.
		if (o == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
			return o;
		}
		return Unit.INSTANCE;
	}
}
