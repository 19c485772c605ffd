/*
 * Runs the data group repository's deleteRecordsAndProxies for one user and one data provider as a
 * Kotlin suspend-style call. It returns the suspension marker, or Unit once the call completes
 * without suspending.
 */
package org.bralaren.android.phr.sync;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.fhir.datagroup.DataGroupRepository;
import org.bralaren.android.phr.data.user.User;

/**
 * Clears a user's records of one data provider, with their proxies, through the repository.
 */
public final class DataGroupProviderAssigner {
    private final DataGroupRepository dataGroupRepository;

    public DataGroupProviderAssigner(DataGroupRepository dataGroupRepository) {
        this.dataGroupRepository = dataGroupRepository;
    }

    public Object assignDataProvider(
            Identifier<DataProvider> dataProviderIdentifier,
            Identifier<User> userIdentifier,
            Continuation<? super Unit> continuation
    ) {
        // The argument order differs from this method's own: the repository takes the user
        // identifier first and the provider identifier second. Both are Identifier types, so
        // swapping them would still compile.
        Object result = this.dataGroupRepository.deleteRecordsAndProxies(
                userIdentifier,
                dataProviderIdentifier,
                continuation
        );
        // Hand the suspension marker back if the call suspended
        if(result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        // Any value the repository returned without suspending is dropped, and Unit is returned
        // instead.
        return Unit.INSTANCE;
    }
}
