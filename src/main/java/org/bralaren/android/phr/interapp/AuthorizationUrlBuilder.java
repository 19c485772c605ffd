/*
 * Produces an authorization URL string by passing every argument unchanged, and in the same order,
 * to the interapp repository's createAuthorizationUrl. The call follows the Kotlin continuation
 * convention. The returned Object is either the URL string or the coroutine suspension marker, and
 * if the call suspends, the final String arrives through the continuation.
 */
package org.bralaren.android.phr.interapp;

import kotlin.coroutines.Continuation;

import com.google.crypto.tink.KeysetHandle;

import org.bralaren.android.common.interapp.scope.ScopeRequest;
import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.interapp.models.ClientApplicationValidation;
import org.bralaren.android.phr.data.interapp.models.Connection;
import org.bralaren.android.phr.data.interapp.repository.InterappRepository;

public final class AuthorizationUrlBuilder {
    private final InterappRepository interappRepository;

    public AuthorizationUrlBuilder(InterappRepository interappRepository) {
        this.interappRepository = interappRepository;
    }

    public Object buildAuthorizationUrl(
            String clientId,
            String authUrl,
            ScopeRequest dataShareRequest,
            ClientApplicationValidation validation,
            String codeChallenge,
            String clientState,
            KeysetHandle publicReadDataGroupKey,
            String redirectUrl,
            KeysetHandle publicConnectionKey,
            KeysetHandle privateConnectionKey,
            Identifier<Connection> connectionIdentifier,
            Continuation<? super String> continuation
    ) {
        // No argument is checked here, so null or empty values reach the repository as given. The
        // public and private connection keysets are separate Tink handles, and nothing at this
        // point ties one to the other.
        return this.interappRepository.createAuthorizationUrl(
                clientId,
                authUrl,
                dataShareRequest,
                validation,
                codeChallenge,
                clientState,
                publicReadDataGroupKey,
                redirectUrl,
                publicConnectionKey,
                privateConnectionKey,
                connectionIdentifier,
                continuation
        );
    }
}
