/*
 * Reads read data groups from the data group repository, either all of them as a List or one by
 * identifier. Each read is a Kotlin suspend-style call that returns the value or the coroutine
 * suspension marker.
 */
package org.bralaren.android.phr.sync;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository;
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup;

public final class DataGroupReader {
    private final DataGroupRepository dataGroupRepository;

    public DataGroupReader(DataGroupRepository dataGroupRepository) {
        this.dataGroupRepository = dataGroupRepository;
    }

    public Object readAllDataGroups(Continuation<? super List<ReadDataGroup>> continuation) {
        return this.dataGroupRepository.getAllReadDataGroups(continuation);
    }

    public Object readDataGroup(
            Identifier<ReadDataGroup> dataGroupIdentifier,
            Continuation<? super ReadDataGroup> continuation
    ) {
        // Lookup by identifier passes straight through, and the outcome for an identifier with no
        // matching group is decided by the repository.
        return this.dataGroupRepository.getReadDataGroupById(dataGroupIdentifier, continuation);
    }
}
