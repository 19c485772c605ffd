/*
 * Suspending contract that checks a token, signalling rejection by throwing.
 */
package org.bralaren.android.common.interapp.identitytoken.data.datasource

interface IdentityTokenVerifier {

    suspend fun verify(identityToken: String)
}
