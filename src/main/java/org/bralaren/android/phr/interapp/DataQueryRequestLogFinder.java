/*
 * Looks up one DataQueryRequestLog by its identifier through the log repository and returns the
 * log or the Kotlin coroutine suspension marker. What happens for an unknown identifier is left to
 * the repository.
 */
package org.bralaren.android.phr.interapp;

import kotlin.coroutines.Continuation;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.log.LogRepository;
import org.bralaren.android.phr.data.log.dataquery.DataQueryRequestLog;

public final class DataQueryRequestLogFinder {
    private final LogRepository logRepository;

    public DataQueryRequestLogFinder(LogRepository logRepository) {
        this.logRepository = logRepository;
    }

    public Object findDataQueryRequestLog(
            Identifier<DataQueryRequestLog> identifier,
            Continuation<? super DataQueryRequestLog> continuation
    ) {
        return this.logRepository.getDataQueryRequestLog(identifier, continuation);
    }
}
