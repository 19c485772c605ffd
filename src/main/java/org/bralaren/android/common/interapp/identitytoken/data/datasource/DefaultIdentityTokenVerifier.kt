/*
 * Verifies an identity token through the app attestation service client and throws
 * IdentityTokenVerificationFailed when the client reports false; returning normally means the
 * token passed.
 */
package org.bralaren.android.common.interapp.identitytoken.data.datasource

import org.bralaren.android.common.supportserviceclients.appattestationservice.AppAttestationServiceClient

class DefaultIdentityTokenVerifier(
    private val appAttestationServiceClient: AppAttestationServiceClient
): IdentityTokenVerifier {

    override suspend fun verify(identityToken: String) {
        val isTokenVerified = appAttestationServiceClient.verify(identityToken)
        if (!isTokenVerified) {
            throw IdentityTokenVerifierException.IdentityTokenVerificationFailed("Invalid identity token")
        }
    }

}
