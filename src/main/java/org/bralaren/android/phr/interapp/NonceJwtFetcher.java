/*
 * Asks the interapp repository to create a nonce JWT for a client ID and a callback URL, and
 * returns the NonceJWT or the coroutine suspension marker under the Kotlin continuation
 * convention.
 */
package org.bralaren.android.phr.interapp;

import kotlin.coroutines.Continuation;

import org.bralaren.android.common.interapp.nonce.NonceJWT;
import org.bralaren.android.phr.data.interapp.repository.InterappRepository;

public final class NonceJwtFetcher {
    private final InterappRepository interappRepository;

    public NonceJwtFetcher(InterappRepository interappRepository) {
        this.interappRepository = interappRepository;
    }

    public Object fetchNonceJwt(
            String clientId,
            String callbackUrl,
            Continuation<? super NonceJWT> continuation
    ) {
        return this.interappRepository.createNonceJwt(clientId, callbackUrl, continuation);
    }
}
