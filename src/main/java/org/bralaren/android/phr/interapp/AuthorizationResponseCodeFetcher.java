/*
 * Asks an InterappRepository for an authorization response code for a client application and state
 * pair, passing the Continuation through so the repository's suspend result or marker is returned
 * unchanged.
 */
package org.bralaren.android.phr.interapp;

import org.bralaren.android.phr.data.interapp.models.AuthorizationResponseCode;
import org.bralaren.android.phr.data.interapp.repository.InterappRepository;

import kotlin.coroutines.Continuation;

/*
    Instantiable class that defines interfaces for fetching AuthorizationResponseCodes known to the
    interapp subsystem.
 */
public final class AuthorizationResponseCodeFetcher {
    private final InterappRepository repository;
    public AuthorizationResponseCodeFetcher(InterappRepository interappRepository) {
        repository = interappRepository;
    }

    /**
     * Both strings go to the repository as given, with no checks here.
     */
    public final Object fetchAuthorizationResponseCode(String clientApplicationId, String state, Continuation<? super AuthorizationResponseCode> continuation) {
        return repository.requestAuthorizationResponseCode(clientApplicationId, state, continuation);
    }
}
