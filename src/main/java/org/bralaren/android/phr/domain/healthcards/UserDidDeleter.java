package org.bralaren.android.phr.domain.healthcards;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.did.DIDRepository;
import org.bralaren.android.phr.data.user.User;

/**
 * Makes a new DID for a user and stores it through the DID repository (the account summary's DID row).
 */
public final class UserDidDeleter {
    private final DIDRepository didRepository;

    public UserDidDeleter(DIDRepository didRepository) {
        this.didRepository = didRepository;
    }

    /**
     * Suspend-style: returns the suspension marker, or Unit once creation completes without
     * suspending.
     */
    public Object deleteDid(
            Identifier<User> userIdentifier,
            Continuation<? super Unit> continuation
    ) {
        Object result = this.didRepository.createDID(userIdentifier, continuation);
        // Hand the suspension marker back if the call suspended
        if(result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
