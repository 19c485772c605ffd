/*
 * Returns the set of strings produced by the repository's getAllowedScopeNames call, passing the
 * Continuation through.
 */
package org.bralaren.android.phr.interapp;

import java.util.Set;

import org.bralaren.android.phr.data.interapp.repository.InterappRepository;

import kotlin.coroutines.Continuation;

/*
    Instantiable class that fetches the connection IDs.
 */
public final class ConnectionIdFetcher {
    private final InterappRepository repository;
    public ConnectionIdFetcher(InterappRepository interappRepository) {
        repository = interappRepository;
    }

    /**
     * The set comes from getAllowedScopeNames, not from any connection lookup.
     */
    public final Object fetchConnectionIds(Continuation<? super Set<String>> continuation) {
        return repository.getAllowedScopeNames(continuation);
    }
}
