/*
 * Fetches an app's identity token from the service client, then checks it with the verifier before
 * returning it. A token is returned only if verify finishes without throwing.
 */
package org.bralaren.android.common.interapp.identitytoken.data.datasource

import android.content.Context
import org.bralaren.android.common.interapp.identitytoken.service.IdentityTokenServiceClient

class DefaultAppIdentityTokenDataSource(
    private val identityTokenServiceClient: IdentityTokenServiceClient,
    private val identityTokenVerifier: IdentityTokenVerifier
): AppIdentityTokenDataSource {
    override suspend fun getAppIdentityToken(
        context: Context,
        appIdentifier: String
    ) : String {
        val identityToken = try {
            identityTokenServiceClient.requestIdentityToken(context, appIdentifier)
        } catch (error: Throwable) {
            throw IdentityTokenError.TokenMissing()
        }

        identityTokenVerifier.verify(identityToken)
        return identityToken
    }
}
