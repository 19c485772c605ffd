/*
 * Sealed token-retrieval errors; TokenMissing's message defaults to null.
 */
package org.bralaren.android.common.interapp.identitytoken.data.datasource

sealed class IdentityTokenError(message: String?) : Exception(message) {

    class TokenMissing(message: String? = null) : IdentityTokenError(message)
}
