/*
 * Loads a stored SMART auth state for a provider and user through the SMART data provider
 * repository as a suspending call.
 */
package org.bralaren.android.phr.selectprovider;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderAuthState;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;
import org.bralaren.android.phr.data.user.User;

public final class SmartAuthStateLoader {
    public SmartAuthStateLoader(SMARTDataProviderRepository dataProviderRepository) {
        Intrinsics.checkNotNullParameter(dataProviderRepository, "dataProviderRepository");
        smartDataProviderRepository = dataProviderRepository;
    }

    /**
     * Arguments go to the repository in providerId, userId order, and the result is returned
     * unchanged.
     */
    public final Object fetchSmartAuthState(Identifier<DataProvider> providerId, Identifier<User> userId, kotlin.coroutines.Continuation<? super SMARTDataProviderAuthState> $completion) {
        return smartDataProviderRepository.getAuthState(providerId, userId, $completion);
    }

    private final SMARTDataProviderRepository smartDataProviderRepository;
}
