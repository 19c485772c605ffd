/*
 * Saves a list of data sync fetch statuses through the log repository in one suspending call.
 */
package org.bralaren.android.phr.datasync;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.bralaren.android.phr.data.log.LogRepository;
import org.bralaren.android.phr.data.log.datasync.DataSyncFetchStatus;

public final class SaveDataSyncFetchStatuses {
	private final LogRepository logRepository;

	public SaveDataSyncFetchStatuses(LogRepository logRepository) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(logRepository, "logRepository");
		this.logRepository = logRepository;
	}

	public final Object invoke(List<DataSyncFetchStatus> statuses, Continuation<? super Unit> continuation) {
		Object result = this.logRepository.saveDataSyncFetchStatuses(statuses, continuation);
		// If saveDataSyncFetchStatuses suspends, its marker goes back to the caller; otherwise its
		// own result is discarded and Unit reports completion.
		if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
			return result;
		}
		return Unit.INSTANCE;
	}
}
