package org.bralaren.android.phr.selectprovider;

import kotlin.a0.c.k;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;
import org.bralaren.android.phr.data.user.User;

/**
 * Forwards authorization failures and general errors to SMARTDataProviderRepository and does not
 * handle them itself.
 */
public final class AuthFailureReporter {
    public AuthFailureReporter(SMARTDataProviderRepository dataProviderRepository) {
        k.c(dataProviderRepository, "dataProviderRepository");
        smartDataProviderRepository = dataProviderRepository;
    }

    /**
     * Only providerId and userId go through k.c. response and failure are passed to
     * handleAuthorizationResult unchecked.
     */
    public final void reportAuthFailure(net.openid.appauth.g response,
            Exception failure,
            Identifier<DataProvider> providerId,
            Identifier<User> userId) {
        k.c(providerId, "providerId");
        k.c(userId, "userId");
        smartDataProviderRepository.handleAuthorizationResult(response, failure, providerId, userId);
    }

    public final void reportError(Exception ex) {
        k.c(ex, "ex");
        smartDataProviderRepository.reportError(ex);
    }

    private final SMARTDataProviderRepository smartDataProviderRepository;
}
