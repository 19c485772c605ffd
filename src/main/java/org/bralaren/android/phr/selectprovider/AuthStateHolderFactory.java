/*
 * Builds AuthStateHolder objects from either a raw AppAuth AuthState plus patient ID, or a stored
 * SMART auth state. Each holder gets a function bound to the repository that supplies client
 * authentication.
 */
package org.bralaren.android.phr.selectprovider;

import kotlin.jvm.internal.Intrinsics;

import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderAuthState;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;
import org.bralaren.android.phr.data.fhir.fetch.AuthStateHolder;

public final class AuthStateHolderFactory {

    /**
     * super(s) must run first, so Intrinsics.checkNotNullParameter on s happens after the message is already set.
     */
    public static final class MissingPatientIdException extends Exception {
        public MissingPatientIdException(String s) {
            super(s);
            Intrinsics.checkNotNullParameter(s, "s");
        }
    }

    public AuthStateHolderFactory(SMARTDataProviderRepository dataProviderRepository) {
        Intrinsics.checkNotNullParameter(dataProviderRepository, "dataProviderRepository");
        smartDataProviderRepository = dataProviderRepository;
    }

    /**
     * The holder built here gets a null fourth argument, so no callback is passed to run when its
     * auth state is updated.
     */
    public final AuthStateHolder createAuthStateHolder(net.openid.appauth.AuthState authState, String patientId) {
        Intrinsics.checkNotNullParameter(authState, "authState");
        Intrinsics.checkNotNullParameter(patientId, "patientId");
        // The function object is bound to this factory's repository, so the holder asks that
        // repository for client authentication per provider.
        return new AuthStateHolder(authState, patientId, new ClientAuthenticationFunction(this.smartDataProviderRepository), null);
    }

    public final AuthStateHolder wrapSmartAuthState(SMARTDataProviderAuthState smartAuthState,
            kotlin.jvm.functions.Function2<? super net.openid.appauth.AuthState, ? super kotlin.coroutines.Continuation<? super kotlin.Unit>, ? extends Object> onAuthStateUpdated)
            throws MissingPatientIdException {
        Intrinsics.checkNotNullParameter(smartAuthState, "smartAuthState");
        Intrinsics.checkNotNullParameter(onAuthStateUpdated, "onAuthStateUpdated");
        String patientId = smartAuthState.getPatientId();
        // A stored state without a patient ID cannot produce a holder. The caller must handle
        // MissingPatientIdException.
        if (patientId != null) {
            // Unlike createAuthStateHolder, this passes onAuthStateUpdated through, so the holder
            // can report refreshed auth states back to the caller.
            return new AuthStateHolder(smartAuthState.getAuthState(), patientId, new SmartClientAuthenticationFunction(this.smartDataProviderRepository), onAuthStateUpdated);
        }
        throw new MissingPatientIdException("missing patient ID");
    }

    private final SMARTDataProviderRepository smartDataProviderRepository;
}
