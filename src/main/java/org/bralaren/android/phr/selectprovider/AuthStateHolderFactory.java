package org.bralaren.android.phr.selectprovider;

import kotlin.a0.c.k;

import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderAuthState;
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository;
import org.bralaren.android.phr.data.fhir.fetch.AuthStateHolder;

public final class AuthStateHolderFactory {

    /**
     * super(s) must run first, so the k.c check on s happens after the message is already set.
     */
    public static final class MissingPatientIdException extends Exception {
        public MissingPatientIdException(String s) {
            super(s);
            k.c(s, "s");
        }
    }

    public AuthStateHolderFactory(SMARTDataProviderRepository dataProviderRepository) {
        k.c(dataProviderRepository, "dataProviderRepository");
        smartDataProviderRepository = dataProviderRepository;
    }

    /**
     * Uses ClientAuthenticationFunction and passes null as the update callback. wrapSmartAuthState
     * differs on both points.
     */
    public final AuthStateHolder createAuthStateHolder(net.openid.appauth.d authState, String patientId) {
        k.c(authState, "authState");
        k.c(patientId, "patientId");
        return new AuthStateHolder(authState, patientId, new ClientAuthenticationFunction(this.smartDataProviderRepository), null);
    }

    public final AuthStateHolder wrapSmartAuthState(SMARTDataProviderAuthState smartAuthState,
            kotlin.a0.b.p<? super net.openid.appauth.d, ? super kotlin.x.d<? super kotlin.t>, ? extends Object> onAuthStateUpdated)
            throws MissingPatientIdException {
        k.c(smartAuthState, "smartAuthState");
        k.c(onAuthStateUpdated, "onAuthStateUpdated");
        // A null patient ID throws the checked MissingPatientIdException instead of producing a
        // holder that has no patient ID.
        String patientId = smartAuthState.getPatientId();
        if (patientId != null) {
            return new AuthStateHolder(smartAuthState.getAuthState(), patientId, new SmartClientAuthenticationFunction(this.smartDataProviderRepository), onAuthStateUpdated);
        }
        throw new MissingPatientIdException("missing patient ID");
    }

    private final SMARTDataProviderRepository smartDataProviderRepository;
}
