/*
 * Creates an inter-app Connection by handing a description, a user, a read data group, an
 * authorization consent and four Tink keysets to the interapp repository. The result is the new
 * Connection or the Kotlin coroutine suspension marker, and if the call suspends, the Connection
 * is delivered through the continuation.
 */
package org.bralaren.android.phr.interapp;

import kotlin.coroutines.Continuation;

import com.google.crypto.tink.KeysetHandle;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.fhir.datagroup.models.ReadDataGroup;
import org.bralaren.android.phr.data.interapp.models.AuthorizationConsent;
import org.bralaren.android.phr.data.interapp.models.Connection;
import org.bralaren.android.phr.data.interapp.repository.InterappRepository;
import org.bralaren.android.phr.data.user.User;

public final class InterappConnectionCreator {
    private final InterappRepository interappRepository;

    public InterappConnectionCreator(InterappRepository interappRepository) {
        this.interappRepository = interappRepository;
    }

    public Object createConnection(
            String description,
            Identifier<User> userIdentifier,
            Identifier<ReadDataGroup> readDataGroupIdentifier,
            Identifier<AuthorizationConsent> authConsentIdentifier,
            KeysetHandle clientPublicSigningKeyset,
            KeysetHandle clientPublicEncryptionKeyset,
            KeysetHandle commonHealthPrivateSigningKeyset,
            KeysetHandle commonHealthPrivateEncryptionKeyset,
            Continuation<? super Connection> continuation
    ) {
        // The order of the keysets matters because all four share the KeysetHandle type: client
        // public signing, client public encryption, then private signing and private encryption.
        // Swapping any two would still compile.
        return this.interappRepository.createConnection(
                description,
                userIdentifier,
                readDataGroupIdentifier,
                authConsentIdentifier,
                clientPublicSigningKeyset,
                clientPublicEncryptionKeyset,
                commonHealthPrivateSigningKeyset,
                commonHealthPrivateEncryptionKeyset,
                continuation
        );
    }
}
