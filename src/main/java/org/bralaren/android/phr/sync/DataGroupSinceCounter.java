/*
 * Counts a user's records from one data provider since a given date through the data group
 * repository, and returns an Integer or the coroutine suspension marker.
 */
package org.bralaren.android.phr.sync;

import java.util.Date;

import kotlin.coroutines.Continuation;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository;
import org.bralaren.android.phr.data.user.User;

public final class DataGroupSinceCounter {
    private final DataGroupRepository dataGroupRepository;

    public DataGroupSinceCounter(DataGroupRepository dataGroupRepository) {
        this.dataGroupRepository = dataGroupRepository;
    }

    public Object countDataGroupsSince(
            Identifier<DataProvider> dataProviderIdentifier,
            Identifier<User> userIdentifier,
            Date date,
            Continuation<? super Integer> continuation
    ) {
        // The repository takes the user first and the provider second, the reverse of this
        // method's parameter order. Both are Identifier types, so a swap would compile and go
        // unnoticed.
        return this.dataGroupRepository.countRecordsSince(
                userIdentifier,
                dataProviderIdentifier,
                date,
                continuation
        );
    }
}
