/*
 * Passes authorization failures and general errors from provider selection to the SMART data
 * provider repository, which does all the handling.
 */
package org.bralaren.android.phr.selectprovider;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;
import org.bralaren.android.phr.data.user.User;

public final class AuthFailureReporter {
    public AuthFailureReporter(SMARTDataProviderRepository dataProviderRepository) {
        Intrinsics.checkNotNullParameter(dataProviderRepository, "dataProviderRepository");
        smartDataProviderRepository = dataProviderRepository;
    }

    /**
     * Only providerId and userId go through Intrinsics.checkNotNullParameter. response and failure are passed to
     * handleAuthorizationResult unchecked.
     */
    public final void reportAuthFailure(net.openid.appauth.AuthorizationResponse response,
            Exception failure,
            Identifier<DataProvider> providerId,
            Identifier<User> userId) {
        Intrinsics.checkNotNullParameter(providerId, "providerId");
        Intrinsics.checkNotNullParameter(userId, "userId");
        // The response and failure are forwarded unchanged, and the repository decides what to do
        // with each. The method returns once the call completes and produces no result.
        smartDataProviderRepository.handleAuthorizationResult(response, failure, providerId, userId);
    }

    public final void reportError(Exception ex) {
        Intrinsics.checkNotNullParameter(ex, "ex");
        // Passes ex on after the null check, with no wrapping or logging here.
        smartDataProviderRepository.reportError(ex);
    }

    /**
     * Shared repository that every call in this class goes through.
     */
    private final SMARTDataProviderRepository smartDataProviderRepository;
}
