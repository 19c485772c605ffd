/*
 * Fetches the interface elements of one client application from an InterappRepository by client
 * ID, as a thin suspend-style wrapper.
 */
package org.bralaren.android.phr.interapp;

import org.bralaren.android.phr.data.interapp.models.ClientApplicationInterfaceElements;
import org.bralaren.android.phr.data.interapp.repository.InterappRepository;

import kotlin.coroutines.Continuation;

/*
    Instantiable class that fetches the interface elements of a client application.
 */
public final class ClientApplicationInterfaceFetcher {
    private final InterappRepository repository;
    public ClientApplicationInterfaceFetcher(InterappRepository interappRepository) {
        repository = interappRepository;
    }

    /**
     * The Object returned is the elements or COROUTINE_SUSPENDED, taken straight from the
     * repository.
     */
    public final Object fetchInterfaceElements(String clientId, Continuation<? super ClientApplicationInterfaceElements> continuation) {
        return repository.getInterfaceElements(clientId, continuation);
    }
}
