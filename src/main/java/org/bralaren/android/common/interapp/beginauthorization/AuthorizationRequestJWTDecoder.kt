/*
 * Decodes an authorization request JWT by building a verifier from the connection keyset passed
 * in, checking the signature and the issuer and audience claims, then reading each required claim
 * into an AuthorizationRequestJWT. Any missing or malformed claim stops decoding with BadRequest,
 * so callers get a fully populated request or an exception.
 */
package org.bralaren.android.common.interapp.beginauthorization

import com.google.crypto.tink.KeysetHandle
import com.nimbusds.jwt.SignedJWT
import java.text.ParseException
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.scope.ScopeRequest
import org.bralaren.android.common.jwt.nimbus.TinkECDSAP256JWTVerifier
import org.bralaren.android.common.jwt.nimbus.verifyClaims
import org.bralaren.android.common.util.CryptoHelpers

class AuthorizationRequestJWTDecoder {
    @Throws(
        ParseException::class,
        InterappException.BadRequest::class,
        InterappException.InvalidJWTClaim::class,
        InterappException.InvalidJWTSignature::class
    )
    fun decodeAuthorizationRequest(jwt: String, issuer: String, audience: String, connectionPublicKeysetHandle: KeysetHandle) : AuthorizationRequestJWT {
        // The verifier is built only from the connection keyset given by the caller, and no other
        // key material is used for the signature check below.
        val verifier = TinkECDSAP256JWTVerifier(connectionPublicKeysetHandle)

        val signedJWT = SignedJWT.parse(jwt)

        // The signature is checked before any claim is read, so no value from a token that fails
        // this check reaches the result.
        if(!signedJWT.verify(verifier)) throw InterappException.InvalidJWTSignature()
        // The issuer and audience are validated against the caller's values, with checkExpiration =
        // false passed so that no time check is requested.
        signedJWT.verifyClaims(issuer = issuer, audience = audience, checkExpiration = false)

        val stringRedirectURI = signedJWT.jwtClaimsSet.getStringClaim("redirect_uri")
            ?: throw InterappException.BadRequest("No redirect_uri")
        val requestedScopeString = signedJWT.jwtClaimsSet.getStringClaim("requested_scope")
            ?: throw InterappException.BadRequest("No requested_scope")
        // A requested_scope that is present but turned into null by ScopeRequest.fromJson gets
        // its own message, apart from the missing case.
        val requestedScope = ScopeRequest.fromJson(requestedScopeString)
            ?: throw InterappException.BadRequest("Poorly formatted requested_scope")
        val codeChallenge = signedJWT.jwtClaimsSet.getStringClaim("code_challenge")
            ?: throw InterappException.BadRequest("No code_challenge")
        val codeChallengeMethod = signedJWT.jwtClaimsSet.getStringClaim("code_challenge_method")
            ?: throw InterappException.BadRequest("No code_challenge_method")
        val readDataGroupPublicKeysetHandleString = signedJWT.jwtClaimsSet.getStringClaim("read_data_group_public_keyset_handle")
            ?: throw InterappException.BadRequest("No public key claim")
        val readDataGroupPublicKeysetHandle = CryptoHelpers.readJsonKeysetHandle(readDataGroupPublicKeysetHandleString)
        val useClientRegistryListing = signedJWT.jwtClaimsSet.getBooleanClaim("use_client_registry_listing")
            ?: throw InterappException.BadRequest("No use_client_registry_listing value")
        // The elvis binds only to the else branch, so a true flag gives null without reading the
        // claim, and a false flag makes the claim required. For example, false with no description
        // throws BadRequest.
        val authorizationUsageDescription = if(useClientRegistryListing) null else signedJWT.jwtClaimsSet.getStringClaim("authorization_usage_description")
            ?: throw InterappException.BadRequest("No authorization_usage_description")

        return AuthorizationRequestJWT(
            redirectUri = stringRedirectURI,
            scopeRequest = requestedScope,
            codeChallenge = codeChallenge,
            codeChallengeMethod = codeChallengeMethod,
            readDataGroupPublicKeysetHandle = readDataGroupPublicKeysetHandle,
            useClientRegistryListing = useClientRegistryListing,
            authorizationUsageDescription = authorizationUsageDescription
        )
    }
}
