/*
 * Fetches an identity token for the given identifier from the app attestation service client,
 * converting any thrown failure into IdentityTokenError.TokenMissing so callers see a single error
 * type.
 */
package org.bralaren.android.common.interapp.identitytoken.data.datasource

import org.bralaren.android.common.supportserviceclients.appattestationservice.AppAttestationServiceClient

class DefaultMyIdentityTokenDataSource(
    private val appAttestationServiceClient: AppAttestationServiceClient
): MyIdentityTokenDataSource {

    override suspend fun getMyIdentityToken(appIdentifier: String): String {
        return try {
            appAttestationServiceClient.fetchIdentityToken(appIdentifier)
        } catch (error: Throwable) {
            throw IdentityTokenError.TokenMissing()
        }
    }
}
