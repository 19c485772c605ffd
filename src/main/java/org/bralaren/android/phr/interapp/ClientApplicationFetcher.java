/*
 * Fetches one client application by ID from an InterappRepository; the Continuation is passed
 * through, so the returned Object is either the ClientApplication or the suspension marker.
 */
package org.bralaren.android.phr.interapp;

import org.bralaren.android.phr.data.interapp.models.ClientApplication;
import org.bralaren.android.phr.data.interapp.repository.InterappRepository;

import kotlin.coroutines.Continuation;

/*
    Instantiable class that fetches a client application.
 */
public final class ClientApplicationFetcher {
    private final InterappRepository repository;
    public ClientApplicationFetcher(InterappRepository interappRepository) {
        repository = interappRepository;
    }

    public final Object fetchClientApplication(String clientAppId, Continuation<? super ClientApplication> continuation) {
        return repository.getClientApplication(clientAppId, continuation);
    }
}
