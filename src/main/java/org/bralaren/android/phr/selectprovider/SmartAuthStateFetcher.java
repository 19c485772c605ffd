/*
 * Creates and stores a SMART auth state for a user and provider from an AppAuth AuthState, patient
 * ID and connected short ID, through the repository.
 */
package org.bralaren.android.phr.selectprovider;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.Identifier;
import org.bralaren.android.phr.data.dataprovider.DataProvider;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderAuthState;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;
import org.bralaren.android.phr.data.user.User;

public final class SmartAuthStateFetcher {
    public SmartAuthStateFetcher(SMARTDataProviderRepository dataProviderRepository) {
        Intrinsics.checkNotNullParameter(dataProviderRepository, "dataProviderRepository");
        smartDataProviderRepository = dataProviderRepository;
    }

    /**
     * Despite its name, this calls createAuthState, not getAuthState. SmartAuthStateLoader is the
     * class that calls getAuthState. None of the arguments is checked here.
     */
    public final Object fetchAuthState(
            Identifier<User> userId,
            Identifier<DataProvider> providerId,
            String connectedDIDShortId,
            net.openid.appauth.AuthState authState,
            String patientId,
            kotlin.coroutines.Continuation<? super SMARTDataProviderAuthState> $completion) {
        // The repository takes patientId third and connectedDIDShortId fifth, which is not the
        // order of this method's parameters. Keep that mapping if either signature changes, since
        // both are Strings and a swap would still compile.
        return this.smartDataProviderRepository.createAuthState(
                userId,
                providerId,
                patientId,
                authState,
                connectedDIDShortId,
                $completion);
    }

    private final SMARTDataProviderRepository smartDataProviderRepository;
}
