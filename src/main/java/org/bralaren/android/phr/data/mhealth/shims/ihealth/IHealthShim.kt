/*
 * Connects iHealth accounts to the mHealth fetch pipeline. It sets up the OAuth authorization
 * request, turns iHealth's nonstandard token payloads into standard AppAuth TokenResponses, and
 * builds GET fetches for user details, blood pressure and blood glucose. Every fetch builder first
 * calls getAuthStateWithFreshToken, which may refresh and save the token, then
 * getClientCredentials, which caches the provider's client secret in memory. The sc and sv query
 * parameters come from remote config, so building a fetch throws until that config is present.
 * Each prepared fetch carries a deserializer bound to its data type, which decodes the body with
 * one shared lenient Json instance.
 */
package org.bralaren.android.phr.data.mhealth.shims.ihealth

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import org.bralaren.android.common.http.HTTPService
import org.bralaren.android.common.interapp.MHealthDataType
import org.bralaren.android.common.supportserviceclients.appattestationservice.DataProviderClientSecret
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderType
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderAuthState
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.mhealth.fetch.MHealthPreparedFetch
import org.bralaren.android.phr.data.mhealth.fetch.responses.BaseMHealthAPIResponse
import org.bralaren.android.phr.data.mhealth.fetch.responses.MHealthAPIResponseDeserializer
import org.bralaren.android.phr.data.mhealth.mapper.MHealthResourceMapper
import org.bralaren.android.phr.data.mhealth.shims.MHealthShim
import org.bralaren.android.phr.data.mhealth.shims.MHealthShimError
import org.bralaren.android.phr.data.remoteconfig.RemoteConfigRepository
import timber.log.Timber
import java.util.Date

/**
 * oauthCallback serves as the redirect URI in both the authorization request and the token
 * refresh.
 */
class IHealthShim(
    private val oauthCallback: String,
    private val dataProviderRepository: SMARTDataProviderRepository,
    private val remoteConfigRepository: RemoteConfigRepository,
    private val httpService: HTTPService
) : MHealthShim {

    /**
     * Client secrets keyed by provider identifier, filled lazily by getClientCredentials; nothing
     * here removes entries, so they last as long as this instance.
     */
    private val dataProviderSecrets = HashMap<Identifier<DataProvider>, DataProviderClientSecret>()

    companion object {
        // Shared by every deserializer: ignoreUnknownKeys lets response pages carry fields the
        // data classes don't declare, and isLenient accepts relaxed JSON such as unquoted strings.
        private val defaultJsonFormat =
            Json {
                ignoreUnknownKeys = true
                isLenient = true
            }
    }

    override fun supports(provider: DataProvider): Boolean {
        return provider.providerType == DataProviderType.IHealth
    }

    override fun mapperFor(provider: DataProvider): MHealthResourceMapper {
        return IHealthResourceMapper()
    }

    /**
     * The authorization and token endpoints get the same OAuthv2/userauthorization URI, and token
     * refresh later adds its query parameters to that tokenEndpoint. Scope and state are cleared,
     * and the provider's apiName goes out as the extra APIName parameter.
     */
    override fun serviceConfigFor(provider: DataProvider): AuthorizationRequest {
        val serviceConfig = AuthorizationServiceConfiguration(
            buildAuthorizationUri(provider),
            getAuthorizationUri(provider)
        )

        return AuthorizationRequest
            .Builder(
                serviceConfig,
                provider.clientId,
                "code",
                Uri.parse(oauthCallback)
            )
            .setAdditionalParameters(mapOf("APIName" to provider.scope))
            .setScope(null)
            .setState(null)
            .build()
    }

    override val usesOAuth: Boolean get() {
        return true
    }

    /**
     * iHealth returns its tokens under AccessToken, RefreshToken and Expires in
     * additionalParameters, so they are copied into the standard fields; if any is missing,
     * ResponseSerializationFailure is thrown. Expires is read as seconds from now, so Expires
     * "3600" at synchronized time T gives an expiry of T + 3,600,000 ms. The original additional
     * parameters are carried over so that extractUserIdentifier can still read UserID.
     */
    override fun normalizeTokenResponse(tokenResponse: TokenResponse): TokenResponse {
        val accessToken = tokenResponse.additionalParameters["AccessToken"] as String?
        val refreshToken = tokenResponse.additionalParameters["RefreshToken"] as String?
        val expiresAt = (tokenResponse.additionalParameters["Expires"] as String?)?.toLongOrNull()

        if (accessToken == null || refreshToken == null || expiresAt == null) {
            throw MHealthShimError.ResponseSerializationFailure("Required parameters missing from token response")
        }

        val expirationTime = Date(SynchronizedTime.getTime().time + expiresAt * 1000)

        return TokenResponse.Builder(tokenResponse.request)
            .setAccessToken(accessToken)
            .setRefreshToken(refreshToken)
            .setAccessTokenExpirationTime(expirationTime.time)
            .setAdditionalParameters(tokenResponse.additionalParameters)
            .setTokenType("bearer")
            .build()
    }

    /**
     * The token is refreshed before it is read, so the URL always holds a current access token;
     * the stored userId forms the single path segment <userId>.json.
     */
    suspend fun createUserDetailsFetchQuery(
        provider: DataProvider,
        userIdentifier: Identifier<User>,
        authService: AuthorizationService
    ): MHealthPreparedFetch {
        val authState = getAuthStateWithFreshToken(userIdentifier, provider)
        val providerCredentials = getClientCredentials(provider)
        val accessToken = authState.authState.accessToken
            ?: throw MHealthShimError.UserAuthenticationRequired()

        // Client credentials and the access token travel as query parameters; missing sc or sv
        // config throws ShimConfigurationMissingFromRemoteConfig.
        val builder = Uri.parse(provider.baseURI).let {
            Uri.Builder()
                .scheme(it.scheme)
                .encodedAuthority(it.authority)
                .appendPath(it.path)
                .appendPath("user")
                .appendPath("${authState.patientId}.json")
                .appendQueryParameter("client_id", providerCredentials.client_id)
                .appendQueryParameter("client_secret", providerCredentials.client_secret)
                .appendQueryParameter("access_token", accessToken)
                .appendQueryParameter("sc", ihealthApiSerialCode())
                .appendQueryParameter("sv", ihealthApiSerialValue(MHealthDataType.PATIENT_DETAILS))
        }

        return MHealthPreparedFetch(
            builder.build(),
            MHealthDataType.PATIENT_DETAILS,
            provider.identifier,
            responseSerializer(MHealthDataType.PATIENT_DETAILS),
            mapOf(),
            MHealthPreparedFetch.Method.GET
        )
    }

    /**
     * A full fetch: the blood pressure and glucose fetches from the default start time.
     */
    override suspend fun fetchResources(
        provider: DataProvider,
        userIdentifier: Identifier<User>,
        authService: AuthorizationService
    ): List<MHealthPreparedFetch> = fetchResourcesSince(provider, userIdentifier, null, authService)

    /**
     * Runs on Dispatchers.IO; one token refresh and one credential lookup serve every fetch in the
     * list.
     */
    override suspend fun fetchResourcesSince(
        provider: DataProvider,
        userIdentifier: Identifier<User>,
        since: Date?,
        authService: AuthorizationService
    ): List<MHealthPreparedFetch> {
        return withContext(Dispatchers.IO) {
            val authState = getAuthStateWithFreshToken(userIdentifier, provider)
            val accessToken = authState.authState.accessToken
                ?: throw MHealthShimError.UserAuthenticationRequired()
            val providerCredentials = getClientCredentials(provider)

            val fetches = mutableListOf<MHealthPreparedFetch>()

            listOf(
                MHealthDataType.BLOOD_PRESSURE,
                MHealthDataType.BLOOD_GLUCOSE
            ).forEach { dataType ->
                val builder =
                    Uri.parse(provider.baseURI).let {
                        Uri.Builder()
                            .scheme(it.scheme)
                            .encodedAuthority(it.authority)
                            .appendPath(it.path)
                            .appendPath("user")
                            .appendPath(authState.patientId)
                            .appendPath(getResourceFileName(dataType))
                            .appendQueryParameter("client_id", providerCredentials.client_id)
                            .appendQueryParameter(
                                "client_secret",
                                providerCredentials.client_secret
                            )
                            .appendQueryParameter("access_token", accessToken)
                            .appendQueryParameter(
                                "start_time",
                                getStartTimeSeconds(since).toString()
                            )
                            .appendQueryParameter("sc", ihealthApiSerialCode())
                            .appendQueryParameter("sv", ihealthApiSerialValue(dataType))
                    }
                fetches
                    .add(
                        MHealthPreparedFetch(
                            builder.build(),
                            dataType,
                            provider.identifier,
                            responseSerializer(dataType),
                            mapOf(),
                            MHealthPreparedFetch.Method.GET
                        )
                    )
            }

            fetches
        }
    }

    override fun isIncremental(): Boolean {
        return true
    }

    override val isEnabled: Boolean get() {
        return true
    }

    /**
     * UserID is still available here because normalizeTokenResponse copies the additional
     * parameters; the result is null when the key is absent.
     */
    override fun extractUserIdentifier(tokenResponse: TokenResponse, provider: DataProvider): String? {
        return tokenResponse.additionalParameters["UserID"] as String?
    }

    /**
     * Returns the stored auth state, refreshing it first when AppAuth reports needsTokenRefresh. A
     * missing auth state, original authorization request or refresh token throws
     * UserAuthenticationRequired, so the user has to sign in again.
     */
    private suspend fun getAuthStateWithFreshToken(
        userIdentifier: Identifier<User>,
        provider: DataProvider
    ): SMARTDataProviderAuthState {
        val authState = dataProviderRepository.getAuthState(provider.identifier, userIdentifier)
            ?: throw MHealthShimError.UserAuthenticationRequired()

        return if (authState.authState.needsTokenRefresh) {
            val authRequest = authState.authState.lastAuthorizationResponse?.request
                ?: throw MHealthShimError.UserAuthenticationRequired()
            val refreshToken = authState.authState.refreshToken
                ?: throw MHealthShimError.UserAuthenticationRequired()
            val providerCredentials = getClientCredentials(provider)

            // This TokenRequest only seeds TokenResponse.Builder below; the refresh itself goes
            // out as a plain GET.
            val tokenRequest =
                TokenRequest.Builder(
                    authRequest.configuration,
                    provider.clientId
                )
                    .setAuthorizationCode(null)
                    .setRefreshToken(refreshToken)
                    .setRedirectUri(Uri.parse(oauthCallback))
                    .setAdditionalParameters(mapOf("response_type" to "refresh_token"))
                    .build()

            // Every refresh parameter, including the client secret, goes in the query string of
            // the token endpoint; the { it } transform returns the response body unchanged.
            val url = authRequest.configuration.tokenEndpoint.buildUpon()
                .appendQueryParameter("refresh_token", refreshToken)
                .appendQueryParameter("response_type", "refresh_token")
                .appendQueryParameter("client_secret", providerCredentials.client_secret)
                .appendQueryParameter("client_id", providerCredentials.client_id)
                .appendQueryParameter("redirect_uri", oauthCallback)
                .build()

            val responseString = try {
                httpService.getString(
                    url.toString(),
                    mapOf(),
                ) { it }
            } catch (ex: Throwable) {
                Timber.e(ex, "Exception encountered refreshing token")
                throw MHealthShimError.UserAuthenticationRequired("Failed to get fresh token")
            }
            val freshToken = TokenResponse.Builder(tokenRequest)
                .fromResponseJsonString(responseString)
                .build()

            // Refresh responses use the same nonstandard field names, so missing fields here throw
            // ResponseSerializationFailure rather than UserAuthenticationRequired.
            val normalizedFreshToken = normalizeTokenResponse(freshToken)

            // update changes authState.authState in place, so the copy below already holds the new
            // tokens; saving it lets later calls skip the refresh until the token expires again.
            authState.authState.update(
                normalizedFreshToken,
                null
            )
            val updatedAuthState = authState.copy(authState = authState.authState)
            dataProviderRepository.updateAuthState(updatedAuthState)
            updatedAuthState
        } else {
            authState
        }
    }

    /**
     * Checks the cache first; the repository is asked once per provider identifier, unless that
     * call throws, in which case nothing is cached.
     */
    private suspend fun getClientCredentials(
        provider: DataProvider
    ): DataProviderClientSecret {
        return dataProviderSecrets[provider.identifier] ?: kotlin.run {
            dataProviderRepository.getClientSecret(provider).also {
                dataProviderSecrets[provider.identifier] = it
            }
        }
    }

    /**
     * Truncating division turns milliseconds into epoch seconds; a null date falls back to a fixed
     * constant.
     */
    private fun getStartTimeSeconds(lastFetch: Date?): Long {
        return lastFetch?.time?.div(1000) ?: 1572331655
    }

    /**
     * Returns the same URI as buildAuthorizationUri, which is why the service configuration's two
     * endpoints match.
     */
    fun getAuthorizationUri(provider: DataProvider): Uri {
        return buildAuthorizationUri(provider)
    }

    /**
     * Appends OAuthv2/userauthorization to the base URL through appendEncodedPath, which adds
     * those segments without encoding them again.
     */
    fun buildAuthorizationUri(provider: DataProvider): Uri {
        return Uri.parse(provider.baseURI).let {
            Uri.Builder()
                .scheme(it.scheme)
                .encodedAuthority(it.authority)
                .appendPath(it.path)
                .appendEncodedPath("OAuthv2")
                .appendEncodedPath("userauthorization")
                .build()
        }
    }

    /**
     * Remote config is read on every call; a null config, additionalConfig or serialCode throws.
     */
    private suspend fun ihealthApiSerialCode(): String {
        return remoteConfigRepository.getRemoteConfig()
            ?.additionalConfig?.serialCode
            ?: throw MHealthShimError.ShimConfigurationMissingFromRemoteConfig
    }

    /**
     * Each data type has its own sv value, for example BLOOD_GLUCOSE reads OpenApiBG; a missing
     * entry throws even when the other types are configured.
     */
    private suspend fun ihealthApiSerialValue(dataType: MHealthDataType): String {
        val sv = remoteConfigRepository.getRemoteConfig()
            ?.additionalConfig
            ?.serialValues
        val value = when (dataType) {
            MHealthDataType.BLOOD_PRESSURE -> sv?.openApiBP
            MHealthDataType.BLOOD_GLUCOSE -> sv?.openApiBG
            MHealthDataType.HEART_RATE -> sv?.openApiHR
            MHealthDataType.PATIENT_DETAILS -> sv?.openApiUserInfo
        }
        return value ?: throw MHealthShimError.ShimConfigurationMissingFromRemoteConfig
    }

    /**
     * PATIENT_DETAILS has no file name because createUserDetailsFetchQuery builds its own
     * <userId>.json path.
     */
    private fun getResourceFileName(dataType: MHealthDataType): String {
        return when (dataType) {
            MHealthDataType.BLOOD_PRESSURE -> "bp.json"
            MHealthDataType.BLOOD_GLUCOSE -> "glucose.json"
            MHealthDataType.HEART_RATE -> "heartrate.json"
            MHealthDataType.PATIENT_DETAILS -> throw MHealthShimError.UnsupportedResourceType()
        }
    }

    /**
     * The deserializer captures dataType, so each fetch decodes only its own page type. Any
     * exception inside, including the UnsupportedResourceType thrown for HEART_RATE, is logged
     * with the raw body and rethrown as ResponseSerializationFailure.
     */
    private fun responseSerializer(dataType: MHealthDataType): MHealthAPIResponseDeserializer {
        return object : MHealthAPIResponseDeserializer {
            override fun deserialize(value: String): BaseMHealthAPIResponse {
                try {
                    return when (dataType) {
                        MHealthDataType.BLOOD_PRESSURE ->
                            defaultJsonFormat
                                .decodeFromString(
                                    IHealthBPResponsePage.serializer(),
                                    value
                                )

                        MHealthDataType.BLOOD_GLUCOSE ->
                            defaultJsonFormat
                                .decodeFromString(
                                    IHealthBgResponsePage.serializer(),
                                    value
                                )

                        MHealthDataType.HEART_RATE ->
                            throw MHealthShimError.UnsupportedResourceType()

                        MHealthDataType.PATIENT_DETAILS -> {
                            defaultJsonFormat
                                .decodeFromString(
                                    IHealthIndividualUserDetails.serializer(),
                                    value
                                )
                        }
                    }
                } catch (ex: Throwable) {
                    Timber.e(ex, "IHealth Serialization error VALUE $value")
                    throw MHealthShimError.ResponseSerializationFailure()
                }
            }
        }
    }

    /**
     * Shape of the iHealth entry in remote config's additionalConfig. Both fields are nullable, so
     * a partial config still decodes and the lookup functions throw only for the value actually
     * needed.
     */
    @Serializable
    data class IHealthAdditionalConfigValues(
        @SerialName("sc") val serialCode: String?,
        @SerialName("sv") val serialValues: IHealthAPISerialValues?
    )

    /**
     * These JSON keys supply the per-type sv values that ihealthApiSerialValue reads.
     */
    @Serializable
    data class IHealthAPISerialValues(
        @SerialName("OpenApiUserInfo") val openApiUserInfo: String?,
        @SerialName("OpenApiBP") val openApiBP: String?,
        @SerialName("OpenApiBG") val openApiBG: String?,
        @SerialName("OpenApiHR") val openApiHR: String?
    )
}
