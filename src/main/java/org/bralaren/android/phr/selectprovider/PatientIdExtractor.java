package org.bralaren.android.phr.selectprovider;

import kotlin.a0.c.k;

public final class PatientIdExtractor {
    public final String extractPatientId(net.openid.appauth.w tokenResponse) {
        k.c(tokenResponse, "tokenResponse");
        // The result is returned unchecked. wrapSmartAuthState rejects a null patient ID.
        return tokenResponse.h.get("patient");
    }
}
