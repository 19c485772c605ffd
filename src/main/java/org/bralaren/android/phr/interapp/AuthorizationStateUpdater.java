/*
 * Sets the state of an inter-app authorization launch request through the interapp repository as a
 * Kotlin suspend-style call, which returns either the coroutine suspension marker or Unit.
 */
package org.bralaren.android.phr.interapp;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.bralaren.android.phr.data.interapp.models.AuthorizationLaunchRequest;
import org.bralaren.android.phr.data.interapp.repository.InterappRepository;

public final class AuthorizationStateUpdater {
    private final InterappRepository interappRepository;

    public AuthorizationStateUpdater(InterappRepository interappRepository) {
        this.interappRepository = interappRepository;
    }

    public Object updateAuthorizationState(
            AuthorizationLaunchRequest launchRequest,
            AuthorizationLaunchRequest.State state,
            Continuation<? super Unit> continuation
    ) {
        Object result = this.interappRepository.updateLaunchRequestState(
                launchRequest,
                state,
                continuation
        );
        // Hand the suspension marker back if the call suspended
        if(result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        // A result the repository returns without suspending is dropped and replaced by Unit, so
        // callers learn only that the update finished, not any value.
        return Unit.INSTANCE;
    }
}
