package org.bralaren.android.phr.selectprovider;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;
import org.bralaren.android.phr.data.user.User;

public final class ProviderAuthRevoker {
    public ProviderAuthRevoker(SMARTDataProviderRepository dataProviderRepository) {
        Intrinsics.checkNotNullParameter(dataProviderRepository, "dataProviderRepository");
        smartDataProviderRepository = dataProviderRepository;
    }

    /**
     * No argument is checked here. The repository result is returned only when it is the same
     * object as kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED(). Any other result is replaced by kotlin.Unit.INSTANCE.
     */
    public final Object revokeAuth(Identifier<DataProvider> providerId,
            Identifier<User> userId,
            kotlin.coroutines.Continuation<? super kotlin.Unit> $completion) {
        Object deleteAuthState = smartDataProviderRepository.deleteAuthState(providerId, userId, $completion);
        if (deleteAuthState == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return deleteAuthState;
        }
        return kotlin.Unit.INSTANCE;
    }

    private final SMARTDataProviderRepository smartDataProviderRepository;
}
