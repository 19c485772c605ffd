/*
 * Asks the interapp repository to create a connection JWT from a client ID and an authorization
 * code, and returns the ConnectionJWT or the coroutine suspension marker under the Kotlin
 * continuation convention.
 */
package org.bralaren.android.phr.interapp;

import kotlin.coroutines.Continuation;

import org.bralaren.android.common.interapp.connection.ConnectionJWT;
import org.bralaren.android.phr.data.interapp.repository.InterappRepository;

public final class ConnectionJwtFetcher {
    private final InterappRepository interappRepository;

    public ConnectionJwtFetcher(InterappRepository interappRepository) {
        this.interappRepository = interappRepository;
    }

    public Object fetchConnectionJwt(
            String clientId,
            String authCode,
            Continuation<? super ConnectionJWT> continuation
    ) {
        return this.interappRepository.createConnectionJwt(clientId, authCode, continuation);
    }
}
