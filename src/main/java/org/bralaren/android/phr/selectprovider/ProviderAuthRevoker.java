package org.bralaren.android.phr.selectprovider;

import kotlin.a0.c.k;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;
import org.bralaren.android.phr.data.user.User;

public final class ProviderAuthRevoker {
    public ProviderAuthRevoker(SMARTDataProviderRepository dataProviderRepository) {
        k.c(dataProviderRepository, "dataProviderRepository");
        smartDataProviderRepository = dataProviderRepository;
    }

    /**
     * No argument is checked here. The repository result is returned only when it is the same
     * object as kotlin.x.j.b.d(). Any other result is replaced by kotlin.t.a.
     */
    public final Object revokeAuth(Identifier<DataProvider> providerId,
            Identifier<User> userId,
            kotlin.x.d<? super kotlin.t> $completion) {
        Object deleteAuthState = smartDataProviderRepository.deleteAuthState(providerId, userId, $completion);
        if (deleteAuthState == kotlin.x.j.b.d()) {
            return deleteAuthState;
        }
        return kotlin.t.a;
    }

    private final SMARTDataProviderRepository smartDataProviderRepository;
}
