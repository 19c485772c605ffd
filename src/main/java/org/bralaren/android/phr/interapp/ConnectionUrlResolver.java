/*
 * Returns Tink KeysetHandle objects for a connection from an InterappRepository; these are plain
 * synchronous calls with no Continuation.
 */
package org.bralaren.android.phr.interapp;

import org.bralaren.android.phr.data.interapp.models.Connection;
import org.bralaren.android.phr.data.interapp.repository.InterappRepository;

/*
    Instantiable class that fetches URLs for connections.
 */
public final class ConnectionUrlResolver {
    private final InterappRepository repository;
    public ConnectionUrlResolver(InterappRepository interappRepository) {
        repository = interappRepository;
    }

    /**
     * Returns the repository's getConnectionPublicKey result, not a URL string.
     */
    public final com.google.crypto.tink.KeysetHandle getLoginUrl(Connection connection) {
        return repository.getConnectionPublicKey(connection);
    }

    /**
     * Returns the repository's getConnectionSigningKey result.
     */
    public final com.google.crypto.tink.KeysetHandle getLogoutUrl(Connection connection) {
        return repository.getConnectionSigningKey(connection);
    }

    /**
     * Returns the repository's getConnectionPrivateKey result.
     */
    public final com.google.crypto.tink.KeysetHandle getManageUrl(Connection connection) {
        return repository.getConnectionPrivateKey(connection);
    }
}
