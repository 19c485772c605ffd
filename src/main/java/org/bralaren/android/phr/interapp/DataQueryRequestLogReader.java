/*
 * Recovers the DataQuery held in a DataQueryRequestLog by asking the log repository to read it
 * from the log. It pairs with DataQueryRequestLogCreator, which builds such logs from a query.
 */
package org.bralaren.android.phr.interapp;

import kotlin.coroutines.Continuation;

import org.bralaren.android.common.interapp.dataquery.request.DataQuery;
import org.bralaren.android.phr.data.log.LogRepository;
import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLog;

public final class DataQueryRequestLogReader {
    private final LogRepository logRepository;

    public DataQueryRequestLogReader(LogRepository logRepository) {
        this.logRepository = logRepository;
    }

    public Object readDataQuery(
            DataQueryRequestLog dataQueryRequestLog,
            Continuation<? super DataQuery> continuation
    ) {
        return this.logRepository.getDataQueryFromLog(dataQueryRequestLog, continuation);
    }
}
