/*
 * Looks up the fetch statuses that belong to one data sync status by handing its identifier and
 * the caller's continuation to the log repository.
 */
package org.bralaren.android.phr.datasync;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.log.LogRepository;
import org.bralaren.android.phr.data.log.datasync.DataSyncFetchStatus;
import org.bralaren.android.phr.data.log.datasync.DataSyncStatus;

public final class GetDataSyncFetchStatuses {
	private final LogRepository logRepository;

	public GetDataSyncFetchStatuses(LogRepository logRepository) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(logRepository, "logRepository");
		this.logRepository = logRepository;
	}

	public final Object invoke(Identifier<DataSyncStatus> identifier, Continuation<? super List<DataSyncFetchStatus>> continuation) {
		// The repository's result, whether the list or the suspension marker, is returned
		// untouched.
		return this.logRepository.getDataSyncFetchStatuses(identifier, continuation);
	}
}
