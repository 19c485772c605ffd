/*
 * Fetches metadata for a set of client application IDs from an InterappRepository in a single
 * suspend-style call.
 */
package org.bralaren.android.phr.interapp;

import java.util.List;
import java.util.Set;

import org.bralaren.android.phr.data.interapp.models.ClientApplicationMetadata;
import org.bralaren.android.phr.data.interapp.repository.InterappRepository;

import kotlin.coroutines.Continuation;

/*
    Instantiable class that fetches application metadata for client applications.
 */
public final class ClientApplicationMetadataFetcher {
    private final InterappRepository repository;
    public ClientApplicationMetadataFetcher(InterappRepository interappRepository) {
        repository = interappRepository;
    }

    /**
     * The whole set goes to the repository at once; the resulting list comes back either directly
     * or later through the continuation.
     */
    public final Object fetchMetadata(Set<String> clientAppIds, Continuation<? super List<ClientApplicationMetadata>> continuation) {
        return repository.getClientApplicationMetadata(clientAppIds, continuation);
    }
}
