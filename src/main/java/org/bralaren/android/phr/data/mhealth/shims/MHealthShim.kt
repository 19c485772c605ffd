/*
 * Contract for a health-data source adapter. MHealthShimFactory picks an adapter through supports,
 * and it serves one provider through its mapper and service configuration. Data comes from
 * fetchResources. When isIncremental is true, fetchResourcesSince can limit a fetch to records
 * after lastFetch. During sign-in, normalizeTokenResponse adjusts the token response and
 * extractUserIdentifier reads the user's id from it.
 */
package org.bralaren.android.phr.data.mhealth.shims

import net.openid.appauth.AuthorizationService
import net.openid.appauth.TokenResponse
import net.openid.appauth.AuthorizationRequest

import org.json.JSONException
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.mhealth.mapper.MHealthResourceMapper

import java.text.ParseException
import java.util.Date

interface MHealthShim {
    val isEnabled: Boolean
    val usesOAuth: Boolean
    @Throws(
        JSONException::class,
        MHealthShimError.ResponseSerializationFailure::class,
        MHealthShimError.ShimConfigurationMissingFromRemoteConfig::class,
        MHealthShimError.UnsupportedResourceType::class,
        MHealthShimError.UserAuthenticationRequired::class
    )
    /**
     * The result is typed Any?, so callers must cast it to whatever the chosen shim produces.
     * UserAuthenticationRequired is one of the declared failures.
     */
    suspend fun fetchResources(provider: DataProvider, userIdentifier: Identifier<User>, authService: AuthorizationService): Any?
    fun isIncremental(): Boolean
    suspend fun fetchResourcesSince(provider: DataProvider, userIdentifier: Identifier<User>, lastFetch: Date?, authService: AuthorizationService): Any?
    fun supports(provider: DataProvider): Boolean
    fun mapperFor(provider: DataProvider): MHealthResourceMapper
    fun serviceConfigFor(provider: DataProvider): AuthorizationRequest
    @Throws(MHealthShimError.ResponseSerializationFailure::class)
    fun normalizeTokenResponse(tokenResponse: TokenResponse): TokenResponse
    @Throws(ParseException::class, MHealthShimError.ResponseValidationError::class)
    fun extractUserIdentifier(tokenResponse: TokenResponse, provider: DataProvider): String?
}
