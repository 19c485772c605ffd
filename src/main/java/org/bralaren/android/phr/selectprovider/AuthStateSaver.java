package org.bralaren.android.phr.selectprovider;

import kotlin.a0.c.k;

import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderAuthState;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;

public final class AuthStateSaver {
    public AuthStateSaver(SMARTDataProviderRepository dataProviderRepository) {
        k.c(dataProviderRepository, "dataProviderRepository");
        smartDataProviderRepository = dataProviderRepository;
    }

    /**
     * newAuthState is not checked here. As in revokeAuth, the result passes through only if it is
     * identical to kotlin.x.j.b.d(). Otherwise kotlin.t.a is returned.
     */
    public final Object saveAuthState(SMARTDataProviderAuthState newAuthState, kotlin.x.d<? super kotlin.t> $completion) {
        Object updateAuthState = smartDataProviderRepository.updateAuthState(newAuthState, $completion);
        if (updateAuthState == kotlin.x.j.b.d()) {
            return updateAuthState;
        }
        return kotlin.t.a;
    }

    private final SMARTDataProviderRepository smartDataProviderRepository;
}
