/*
 * Looks up authorization launch requests through an InterappRepository, either from a client ID
 * and state pair or from a response code. Each method hands its Continuation straight to the
 * repository, so the Object it returns is what the repository returns under Kotlin's suspend
 * calling convention: the result itself, or the COROUTINE_SUSPENDED marker when the result arrives
 * later through the continuation.
 */
package org.bralaren.android.phr.interapp;

import org.bralaren.android.phr.data.interapp.models.AuthorizationLaunchRequest;
import org.bralaren.android.phr.data.interapp.models.AuthorizationResponseCode;
import org.bralaren.android.phr.data.interapp.repository.InterappRepository;

import kotlin.coroutines.Continuation;

/*
    Instantiable class that defines interfaces for fetching authorization requests known to the
    interapp subsystem.
 */
public final class AuthorizationRequestFetcher {
    private final InterappRepository repository;
    public AuthorizationRequestFetcher(InterappRepository interappRepository) {
        repository = interappRepository;
    }

    /**
     * Delegates to the repository's createAuthorizationLaunchRequest with the arguments in the
     * same order.
     */
    public final Object fetchAuthorizationRequest(String clientId, String state, Continuation<? super AuthorizationLaunchRequest> continuation) {
        return repository.createAuthorizationLaunchRequest(clientId, state, continuation);
    }

    public final Object fetchAuthorizationRequestByCode(AuthorizationResponseCode code, Continuation<? super AuthorizationLaunchRequest> continuation) {
        return repository.getLaunchRequestForResponseCode(code, continuation);
    }
}
