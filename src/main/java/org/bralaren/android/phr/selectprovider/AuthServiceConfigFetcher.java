/*
 * Gets the authorization response for a provider and user from the SMART data provider repository
 * as a suspending call.
 */
package org.bralaren.android.phr.selectprovider;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;
import org.bralaren.android.phr.data.user.User;

public final class AuthServiceConfigFetcher {
    public AuthServiceConfigFetcher(SMARTDataProviderRepository dataProviderRepository) {
        Intrinsics.checkNotNullParameter(dataProviderRepository, "dataProviderRepository");
        smartDataProviderRepository = dataProviderRepository;
    }

    /**
     * No argument is checked here. The repository result, or its suspended marker, is returned as
     * is, and the response arrives through $completion when the call suspends.
     */
    public final Object fetchAuthServiceConfiguration(Identifier<DataProvider> providerId, Identifier<User> userId, kotlin.coroutines.Continuation<? super net.openid.appauth.AuthorizationResponse> $completion) {
        return smartDataProviderRepository.getAuthorizationResponse(providerId, userId, $completion);
    }

    private final SMARTDataProviderRepository smartDataProviderRepository;
}
