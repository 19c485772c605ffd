/*
 * Turns a signed authorization request JWT into an AuthorizationRequestJWT. The token is accepted
 * only after its signature verifies against the connection public keyset and verifyClaims has been
 * run on the issuer and audience. Each claim is then read in turn, and an absent required claim
 * ends parsing with BadRequest. The only field of the result that can be null is the usage
 * description.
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

data class AuthorizationRequestJWT(
    val redirectUri: String,
    val scopeRequest: ScopeRequest,
    val codeChallenge: String,
    val codeChallengeMethod: String,
    val readDataGroupPublicKeysetHandle: KeysetHandle,
    val useClientRegistryListing: Boolean,
    val authorizationUsageDescription: String?
) {
    companion object {
        @Throws(
            ParseException::class,
            InterappException.BadRequest::class,
            InterappException.InvalidJWTClaim::class,
            InterappException.InvalidJWTSignature::class
        )
        fun parseAuthorizationRequest(
            jwt: String,
            issuer: String,
            audience: String,
            connectionPublicKeysetHandle: KeysetHandle
        ): AuthorizationRequestJWT {
            val verifier = TinkECDSAP256JWTVerifier(connectionPublicKeysetHandle)
            // SignedJWT.parse throws ParseException for a string that is not a compact JWS, which
            // is why ParseException appears in @Throws.
            val signedJWT = SignedJWT.parse(jwt)
            if (!signedJWT.verify(verifier)) {
                throw InterappException.InvalidJWTSignature()
            }

            // verify claims
            signedJWT.verifyClaims(issuer, audience, false)

            // getStringClaim also throws ParseException when the claim exists but is not a string,
            // so a wrongly typed claim surfaces as ParseException rather than BadRequest.
            val redirectUri = signedJWT.jwtClaimsSet.getStringClaim("redirect_uri")
                ?: throw InterappException.BadRequest()

            // A null from ScopeRequest.fromJson is rejected the same way as an absent claim.
            val requestedScope = signedJWT.jwtClaimsSet.getStringClaim("requested_scope")
                ?.let { ScopeRequest.fromJson(it) }
                ?: throw InterappException.BadRequest()

            val codeChallenge = signedJWT.jwtClaimsSet.getStringClaim("code_challenge")
                ?: throw InterappException.BadRequest()

            val codeChallengeMethod = signedJWT.jwtClaimsSet.getStringClaim("code_challenge_method")
                ?: throw InterappException.BadRequest()

            // The claim holds a keyset as a JSON string, which is read into a KeysetHandle; an
            // absent claim is a BadRequest.
            val dataGroupPublicKeysetHandle = signedJWT.jwtClaimsSet
                .getStringClaim("read_data_group_public_keyset_handle")
                ?.let { CryptoHelpers.readJsonKeysetHandle(it) }
                ?: throw InterappException.BadRequest()

            // This claim must be a JSON boolean, and an absent claim is rejected rather than
            // treated as false.
            val useClientRegistryListing = signedJWT.jwtClaimsSet
                .getBooleanClaim("use_client_registry_listing") ?: throw InterappException.BadRequest()
            // The description is required only when the registry listing is not used. With true,
            // the description is set to null even if the token carries one. With false, a missing
            // description throws BadRequest.
            val authorizationUsageDescription = if (!useClientRegistryListing) {
                signedJWT.jwtClaimsSet
                    .getStringClaim("authorization_usage_description") ?: throw InterappException.BadRequest()
            } else null

            return AuthorizationRequestJWT(
                redirectUri = redirectUri,
                scopeRequest = requestedScope,
                codeChallenge = codeChallenge,
                codeChallengeMethod = codeChallengeMethod,
                readDataGroupPublicKeysetHandle = dataGroupPublicKeysetHandle,
                useClientRegistryListing = useClientRegistryListing,
                authorizationUsageDescription = authorizationUsageDescription
            )
        }
    }
}
