/*
 * Reads the patient ID from an AppAuth token response.
 */
package org.bralaren.android.phr.selectprovider;

import kotlin.jvm.internal.Intrinsics;

public final class PatientIdExtractor {
    public final String extractPatientId(net.openid.appauth.TokenResponse tokenResponse) {
        Intrinsics.checkNotNullParameter(tokenResponse, "tokenResponse");
        // Map lookup of the "patient" extra parameter. It returns null when the token response
        // lacks it.
        return tokenResponse.additionalParameters.get("patient");
    }
}
