/*
 * Builds a DataQuery for a connection by forwarding the connection identifier, the client ID and
 * the nonce to the interapp repository, in that order.
 */
package org.bralaren.android.phr.interapp;

import kotlin.coroutines.Continuation;

import org.bralaren.android.common.interapp.dataquery.request.DataQuery;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.interapp.models.Connection;
import org.bralaren.android.phr.data.interapp.repository.InterappRepository;

public final class DataQueryFetcher {
    private final InterappRepository interappRepository;

    public DataQueryFetcher(InterappRepository interappRepository) {
        this.interappRepository = interappRepository;
    }

    public Object fetchDataQuery(
            Identifier<Connection> connectionIdentifier,
            String clientId,
            String nonce,
            Continuation<? super DataQuery> continuation
    ) {
        // Returns the repository's value directly: either the DataQuery or the suspension marker.
        // If the call suspends, the query is delivered later through the continuation.
        return this.interappRepository.buildDataQuery(
                connectionIdentifier, clientId, nonce, continuation
        );
    }
}
