/*
 * Checks a signed JWT's issuer, audience and expiry claims and throws
 * InterappException.InvalidJWTClaim at the first failure. A null issuer or audience, or a false
 * flag, skips that check.
 */
package org.bralaren.android.common.jwt.nimbus

import java.util.Date

import com.nimbusds.jwt.SignedJWT

import org.bralaren.android.common.interapp.InterappException

fun SignedJWT.verifyClaims(issuer: String?, audience: String?, checkExpiration: Boolean) {
    if (issuer != null) {
        if (jwtClaimsSet.issuer != issuer) throw InterappException.InvalidJWTClaim("Invalid issuer claim")
    }

    if (audience != null) {
        val audiences = jwtClaimsSet.audience
        // The token must name exactly one audience, so ["a","b"] fails even when audience is "a".
        if (audiences.size != 1 || !audiences.contains(audience)) throw InterappException.InvalidJWTClaim("Invalid audience claim")
    }

    if (checkExpiration) {
        val expiration =
            jwtClaimsSet.expirationTime ?: throw InterappException.InvalidJWTClaim("Missing expiration claim")
        if (expiration < Date()) throw InterappException.InvalidJWTClaim("Token has expired")
    }
}
