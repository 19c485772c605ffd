/*
 * Sealed verification errors; IdentityTokenVerificationFailed is thrown when attestation rejects a
 * token.
 */
package org.bralaren.android.common.interapp.identitytoken.data.datasource

sealed class IdentityTokenVerifierException(message: String?) : Exception(message) {

    class IdentityTokenVerificationFailed(message: String?) : IdentityTokenVerifierException(message)
}
