package org.bralaren.android.phr.domain.healthcards;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.did.DIDRepository;
import org.bralaren.android.phr.data.user.User;

/**
 * Removes the DID stored for a user through the DID repository.
 */
public final class UserDidDeleter {
    private final DIDRepository didRepository;

    public UserDidDeleter(DIDRepository didRepository) {
        this.didRepository = didRepository;
    }

    /**
     * Suspend-style: returns the suspension marker, or Unit once deletion completes without
     * suspending.
     */
    public Object deleteDid(
            Identifier<User> userIdentifier,
            Continuation<? super Unit> continuation
    ) {
        Object result = this.didRepository.deleteDID(userIdentifier, continuation);
        // Hand the suspension marker back if the call suspended
        if(result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
