/*
 * Fetches a single data sync status by identifier from the log repository, returning its result
 * unchanged, so the value may be the status itself or the coroutine suspension marker.
 */
package org.bralaren.android.phr.datasync;

import kotlin.coroutines.Continuation;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.log.LogRepository;
import org.bralaren.android.phr.data.log.datasync.DataSyncStatus;

public final class GetDataSyncStatus {
    private final LogRepository logRepository;

    public GetDataSyncStatus(LogRepository logRepository) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(logRepository, "logRepository");
        this.logRepository = logRepository;
    }

    public final Object invoke(Identifier<DataSyncStatus> identifier, Continuation<? super DataSyncStatus> continuation) {
        return logRepository.getDataSyncStatus(identifier, continuation);
    }
}
