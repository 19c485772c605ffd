package org.bralaren.android.phr.interapp;

import org.bralaren.android.common.interapp.UserAuthorizationResponse;
import org.bralaren.android.common.interapp.scope.ScopeRequest;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.interapp.models.AuthorizationConsent;
import org.bralaren.android.phr.data.interapp.models.AuthorizationLaunchRequest;
import org.bralaren.android.phr.data.interapp.models.ClientApplicationValidation;
import org.bralaren.android.phr.data.interapp.models.DataSharingMode;
import org.bralaren.android.phr.data.interapp.repository.InterappRepository;
import org.bralaren.android.phr.data.user.User;

import kotlin.coroutines.Continuation;

/*
    Instantiable class that defines the method for creating an AuthorizationConsent with a canceled
    user response for a launch request.
 */
public final class AuthorizationConsentCreator {
    private final InterappRepository repository;
    public AuthorizationConsentCreator(InterappRepository interappRepository) {
        repository = interappRepository;
    }

    /**
     * Only the app ID is read from the launch request, so a null request throws before the
     * repository is reached. The response is always recorded as canceled.
     */
    public final Object createAuthorizationConsent(
        AuthorizationLaunchRequest requests,
        Identifier<User> userId,
        ScopeRequest scopeRequest,
        DataSharingMode dataSharingMode,
        ClientApplicationValidation clientApplicationValidation,
        AuthorizationConsent.Initiator initiator,
        Continuation<? super AuthorizationConsent> continuation
    ) {
        // Argument order must match the repository signature: app ID, user, the kotlin.collections.SetsKt.emptySet()
        // value, the response, then the remaining caller inputs as given.
        return repository.createAuthorizationConsent(
                requests.getAppId(),
                userId,
                kotlin.collections.SetsKt.emptySet(),
                UserAuthorizationResponse.canceled,
                scopeRequest,
                dataSharingMode,
                clientApplicationValidation,
                initiator,
                continuation
        );
    }
}
