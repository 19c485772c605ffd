/*
 * Exception whose message is always null, so it carries no detail text.
 */
package org.bralaren.android.phr.data.wallet.samsungapi

class JwtException: Exception() {
    override val message: String? = null
}
