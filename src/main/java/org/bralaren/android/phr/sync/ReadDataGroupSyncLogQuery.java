/*
 * Lists the sync logs recorded for one read data group by forwarding its identifier to the log
 * repository.
 */
package org.bralaren.android.phr.sync;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup;
import org.bralaren.android.phr.data.log.LogRepository;
import org.bralaren.android.phr.data.log.readdatagroupsync.ReadDataGroupSyncLog;

public final class ReadDataGroupSyncLogQuery {
    private final LogRepository logRepository;

    public ReadDataGroupSyncLogQuery(LogRepository logRepository) {
        this.logRepository = logRepository;
    }

    public Object readSyncLogs(
            Identifier<ReadDataGroup> dataGroupIdentifier,
            Continuation<? super List<ReadDataGroupSyncLog>> continuation
    ) {
        // The List comes back exactly as the repository returns it, or the suspension marker does.
        // Ordering and the empty case are left to the repository.
        return this.logRepository.getReadDataGroupSyncLogs(
                dataGroupIdentifier, continuation
        );
    }
}
