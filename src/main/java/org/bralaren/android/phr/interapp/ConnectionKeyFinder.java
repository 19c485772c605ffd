/*
 * Obtains a string token for a connection by passing a client app ID, a connection ID and two Tink
 * KeysetHandle values to the repository's createConnectionAuthorizationToken, as a suspend-style
 * call.
 */
package org.bralaren.android.phr.interapp;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.interapp.models.Connection;
import org.bralaren.android.phr.data.interapp.repository.InterappRepository;

import kotlin.coroutines.Continuation;

/*
    Instantiable class that defines the methods for finding a connection key.
 */
public final class ConnectionKeyFinder {
    private final InterappRepository repository;
    public ConnectionKeyFinder(InterappRepository interappRepository) {
        repository = interappRepository;
    }

    /**
     * Despite their names, configurationUrl and statementRetrievalUrl are KeysetHandle objects;
     * they go to the repository in this order, and the token string or suspension marker comes
     * back unchanged.
     */
    public final Object findConnectionKey(
            String clientAppId, Identifier<Connection> connectionId,
            com.google.crypto.tink.KeysetHandle configurationUrl, com.google.crypto.tink.KeysetHandle statementRetrievalUrl,
            Continuation<? super String> continuation) {
        return repository.createConnectionAuthorizationToken(clientAppId, connectionId, configurationUrl, statementRetrievalUrl, continuation);
    }
}
