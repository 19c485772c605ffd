/*
 * Holds access and refresh tokens read from snake_case JSON keys, lazily takes a user id from the
 * JWT, and prebuilds a bearer header.
 */
package org.bralaren.android.phr.service.cloud.models.shared

import com.nimbusds.jwt.JWTParser
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CloudStorageAccessToken(
        @SerialName("access_token")
        val accessToken: String,
        @SerialName("refresh_token")
        val refreshToken: String) {
    // Read from the "user_id" claim of the access token on first use
    val userId: String by lazy {
        val claimsSet = JWTParser.parse(accessToken).jwtClaimsSet
        // The non-nullable cast throws on first access if the claim is missing or is not a string.
        claimsSet.claims.get("user_id") as String
    }

    val bearerTokenHeader: Map<String, String> = mapOf("Authorization" to "Bearer $accessToken")
}
