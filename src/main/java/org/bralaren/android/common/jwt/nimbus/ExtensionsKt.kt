package org.bralaren.android.common.jwt.nimbus

import java.util.Date

import o1.e.b.b

import org.bralaren.android.common.interapp.InterappException

/**
 * A null issuer or audience, or a false checkExpiration, skips that check. Any failed check throws
 * InvalidJWTClaim instead of returning.
 */
fun b.verifyClaims(issuer: String?, audience: String?, checkExpiration: Boolean) {
    if (issuer != null) {
        if (s().f() != issuer) throw InterappException.InvalidJWTClaim("Invalid issuer claim")
    }

    if (audience != null) {
        val audiences = s().a()
        // Exactly one audience is accepted, so a list of two entries that includes this audience
        // still fails.
        if (audiences.size != 1 || !audiences.contains(audience)) throw InterappException.InvalidJWTClaim("Invalid audience claim")
    }

    if (checkExpiration) {
        val expiration =
            s().e() ?: throw InterappException.InvalidJWTClaim("Missing expiration claim")
        if (expiration < Date()) throw InterappException.InvalidJWTClaim("Token has expired")
    }
}
