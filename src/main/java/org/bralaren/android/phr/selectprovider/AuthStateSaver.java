/*
 * Stores an updated SMART auth state through the SMART data provider repository as a suspending
 * call.
 */
package org.bralaren.android.phr.selectprovider;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderAuthState;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;

public final class AuthStateSaver {
    public AuthStateSaver(SMARTDataProviderRepository dataProviderRepository) {
        Intrinsics.checkNotNullParameter(dataProviderRepository, "dataProviderRepository");
        smartDataProviderRepository = dataProviderRepository;
    }

    /**
     * newAuthState is not checked here. As in revokeAuth, the result passes through only if it is
     * identical to kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED(). Otherwise kotlin.Unit.INSTANCE is returned.
     */
    public final Object saveAuthState(SMARTDataProviderAuthState newAuthState, kotlin.coroutines.Continuation<? super kotlin.Unit> $completion) {
        Object updateAuthState = smartDataProviderRepository.updateAuthState(newAuthState, $completion);
        // COROUTINE_SUSPENDED means the update will finish later through $completion. Any other
        // value means it already finished, and its value is dropped because callers get only Unit.
        if (updateAuthState == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return updateAuthState;
        }
        return kotlin.Unit.INSTANCE;
    }

    private final SMARTDataProviderRepository smartDataProviderRepository;
}
