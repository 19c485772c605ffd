/*
 * Gets read data group update events since a given date from the data group repository, and
 * returns the List or the Kotlin coroutine suspension marker. Whether the date bound is inclusive
 * is left to the repository.
 */
package org.bralaren.android.phr.sync;

import java.util.Date;
import java.util.List;

import kotlin.coroutines.Continuation;

import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository;
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroupUpdateEvent;

public final class ReadDataGroupUpdateEventQuery {
    private final DataGroupRepository dataGroupRepository;

    public ReadDataGroupUpdateEventQuery(DataGroupRepository dataGroupRepository) {
        this.dataGroupRepository = dataGroupRepository;
    }

    public Object readUpdateEventsSince(
            Date date,
            Continuation<? super List<ReadDataGroupUpdateEvent>> continuation
    ) {
        return this.dataGroupRepository.getUpdateEventsSince(date, continuation);
    }
}
