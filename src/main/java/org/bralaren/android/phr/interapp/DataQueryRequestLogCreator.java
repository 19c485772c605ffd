/*
 * Records a data query request log for a connection, a query and a date by forwarding them to the
 * log repository, which returns the created DataQueryRequestLog.
 */
package org.bralaren.android.phr.interapp;

import java.util.Date;

import kotlin.coroutines.Continuation;

import org.bralaren.android.common.interapp.dataquery.request.DataQuery;
import org.bralaren.android.phr.data.interapp.models.Connection;
import org.bralaren.android.phr.data.log.LogRepository;
import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLog;

public final class DataQueryRequestLogCreator {
    private final LogRepository logRepository;

    public DataQueryRequestLogCreator(LogRepository logRepository) {
        this.logRepository = logRepository;
    }

    public Object createDataQueryRequestLog(
            Connection connection,
            DataQuery dataQuery,
            Date date,
            Continuation<? super DataQueryRequestLog> continuation
    ) {
        // The Date is stored as passed in and is not stamped here, so the caller chooses the
        // recorded time. The return is the log or the suspension marker.
        return this.logRepository.createDataQueryRequestLog(
                connection, dataQuery, date, continuation
        );
    }
}
