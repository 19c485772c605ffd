/*
 * Connects providers of type DataProviderType.Omron to the mHealth fetch pipeline.
 * serviceConfigFor builds an authorization-code request whose endpoints come from the provider's
 * base URL, and extractUserIdentifier checks the ID token's audience before returning its subject.
 * createFetchQueries then loads the stored auth state, gets an access token and returns one POST
 * fetch for blood pressure readings. Responses are decoded leniently, and any decode failure
 * becomes ResponseSerializationFailure. Client secrets are cached in memory per provider
 * identifier for the life of the instance.
 */
package org.bralaren.android.phr.data.mhealth.shims.omron

import android.net.Uri
import java.io.UnsupportedEncodingException
import java.text.ParseException
import java.time.format.DateTimeFormatter
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ClientAuthentication
import net.openid.appauth.ClientSecretBasic
import net.openid.appauth.TokenResponse
import com.nimbusds.jwt.JWTParser
import org.bralaren.android.common.interapp.MHealthDataType
import org.bralaren.android.common.supportserviceclients.appattestationservice.DataProviderClientSecret
import org.bralaren.android.common.time.dates.toLocalDate
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.dataprovider.DataProviderType
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderAuthState
import org.bralaren.android.phr.data.dataprovider.SMARTDataProviderRepository
import org.bralaren.android.phr.data.fhir.fetch.AuthStateHolder
import org.bralaren.android.phr.data.mhealth.fetch.MHealthPreparedFetch
import org.bralaren.android.phr.data.mhealth.fetch.responses.BaseMHealthAPIResponse
import org.bralaren.android.phr.data.mhealth.fetch.responses.MHealthAPIResponseDeserializer
import org.bralaren.android.phr.data.mhealth.mapper.MHealthResourceMapper
import org.bralaren.android.phr.data.mhealth.shims.MHealthShim
import org.bralaren.android.phr.data.mhealth.shims.MHealthShimError
import timber.log.Timber

class OmronShim(
    private val oauthCallback: String,
    private val dataProviderRepository: SMARTDataProviderRepository,
    /** The omron.api.url setting: when given, the readings URL for every host family. */
    private val apiUrl: String? = null
) : MHealthShim {

    companion object {
        /**
         * Two-digit month, two-digit day and four-digit year joined by hyphens, the same shape as
         * the fixed fallback used when no since date is given.
         */
        private val dateFormatter: DateTimeFormatter by lazy {
            DateTimeFormatter.ofPattern("MM-dd-yyyy")
        }
        private val jsonFormatter: Json by lazy {
            // Ignoring unknown keys lets responses carry fields that
            // OmronBloodPressureAPIResponsePage does not declare; the request body is encoded with
            // the default Json instead.
            Json { ignoreUnknownKeys = true }
        }
    }

    /**
     * Filled lazily by getClientCredentials and never cleared, so a secret loaded once is reused
     * for every later call with the same provider identifier.
     */
    private val clientSecrets: HashMap<Identifier<DataProvider>, DataProviderClientSecret> = HashMap()

    private fun bloodPressureResponseSerializer(): MHealthAPIResponseDeserializer {
        return object : MHealthAPIResponseDeserializer {
            /**
             * The whole body is decoded as a single page. Catching Throwable means any decode
             * error is logged and replaced by ResponseSerializationFailure, so callers never see
             * the original cause.
             */
            override fun deserialize(value: String): BaseMHealthAPIResponse {
                try {
                    val response = jsonFormatter.decodeFromString<OmronBloodPressureAPIResponsePage>(value)

                    return response

                } catch (err: Throwable) {
                    Timber.e(err, "Omron Serialization error")
                    throw MHealthShimError.ResponseSerializationFailure()
                }
            }
        }
    }

    private fun resolveApiBaseUrl(provider: DataProvider) : Uri {
        apiUrl?.let { return Uri.parse(it) }
        // Only the host of the base URL is examined; a base URL without a host fails as a
        // misconfiguration.
        val host = Uri.parse(provider.baseURI).host ?: throw MHealthShimError.ShimMisconfigurationEncountered()

        val uriString: String

        // Hosts are matched by substring, and the first branch wins. The API URL is fixed for each
        // host family and ignores the base URL's path and scheme.
        when {
            host.contains("numerasocial") -> {
                uriString = "https://ohi-api.numerasocial.com/api/measurement"
            }
            host.contains("omronwellness") -> {
                uriString = "https://api.omronwellness.com/api/measurement"
            }
            else -> {
                throw MHealthShimError.ShimMisconfigurationEncountered()
            }
        }

        return Uri.parse(uriString)
    }

    /// Build the token endpoint uri, specific for Omron
    fun buildTokenEndpoint(provider: DataProvider) : Uri {
        // Keeps the base URL's scheme and authority and appends its path as one segment
        // (appendPath encodes it), then connect and token.
        val baseUri = Uri.parse(provider.baseURI)

        return Uri.Builder()
            .scheme(baseUri.scheme)
            .encodedAuthority(baseUri.authority)
            .appendPath(baseUri.path)
            .appendEncodedPath("connect")
            .appendEncodedPath("token")
            .build()
    }

    /**
     * Mirrors buildTokenEndpoint but ends in connect/authorize; serviceConfigFor pairs the two, so
     * they must share the same base layout.
     */
    fun buildAuthorizationEndpoint(provider: DataProvider) : Uri {
        val baseUri = Uri.parse(provider.baseURI)

        return Uri.Builder()
            .scheme(baseUri.scheme)
            .encodedAuthority(baseUri.authority)
            .appendPath(baseUri.path)
            .appendEncodedPath("connect")
            .appendEncodedPath("authorize")
            .build()
    }

    // Resolves auth state holder for a user and provider
    private suspend fun getAuthStateHolder(
        userIdentifier: Identifier<User>,
        providerIdentifier: Identifier<DataProvider>
    ): AuthStateHolder {
        // With no stored state for this provider and user, the user must sign in again.
        val state = dataProviderRepository.getAuthState(providerIdentifier, userIdentifier) ?: throw MHealthShimError.UserAuthenticationRequired()

        // We need to save the authstate when a new token is encountered
        val onAuthStateUpdated : suspend (authState: AuthState) -> Unit = { newState: AuthState ->
            val updatedAuthState = state.copy(authState = newState)
            dataProviderRepository.updateAuthState(updatedAuthState)
        }

        // We also need to fetch the client secret whenever the
        // Shim needs it, so we provide it via a function
        val clientSecretFetcher : suspend (DataProvider) -> ClientAuthentication = { dataProvider: DataProvider ->
            val clientSecret = getClientCredentials(dataProvider)

            ClientSecretBasic(clientSecret.client_secret)
        }

        // A stored state without a patient id (the OAuth user id) is treated the same as having no state at all.
        val patientId = state.patientId ?: throw MHealthShimError.UserAuthenticationRequired()

        // The holder gets two callbacks: one fetches the secret only when it is needed, and one
        // saves a copy of the stored record that carries the new AuthState.
        return AuthStateHolder(state.authState, patientId, clientSecretFetcher, onAuthStateUpdated)
    }

    // Resolves the client secret for the provider
    private suspend fun getClientCredentials(dataProvider: DataProvider): DataProviderClientSecret {
        // We try the in-memory cache first
        if (clientSecrets.containsKey(dataProvider.identifier)) {
            // The !! cannot fail here: containsKey was checked just above, and only non-null
            // secrets are ever stored.
            return clientSecrets[dataProvider.identifier]!!
        }

        // If we can't find it in mem, we fall back to load it from the repository
        val clientSecret = dataProviderRepository.getClientSecret(dataProvider)
        // Caching after the first repository load means later secret changes in the repository are
        // not seen by this instance.
        clientSecrets[dataProvider.identifier] = clientSecret

        return clientSecret
    }

    override fun supports(provider: DataProvider): Boolean {
        return provider.providerType == DataProviderType.Omron
    }

    override fun mapperFor(provider: DataProvider): MHealthResourceMapper {
        // Returns a new mapper on each call, whatever the provider.
        return OmronResourceMapper()
    }

    @Throws(MHealthShimError.UnsupportedResourceType::class)
    override suspend fun fetchResources(
        provider: DataProvider,
        userIdentifier: Identifier<User>,
        authorizationService: AuthorizationService
    ): List<MHealthPreparedFetch> {
        // Always throws, whatever the arguments; this shim supplies data only through
        // createFetchQueries.
        throw MHealthShimError.UnsupportedResourceType()
    }

    override suspend fun fetchResourcesSince(
        provider: DataProvider,
        userIdentifier: Identifier<User>,
        since: Date?,
        authorizationService: AuthorizationService
    ): List<MHealthPreparedFetch> {
        // The auth lookup and token retrieval run on Dispatchers.IO, and the token fetch is also
        // given IO as its dispatcher.
        return withContext(Dispatchers.IO) {
            // Get the auth holder
            val authState = getAuthStateHolder(userIdentifier, provider.identifier)
            // The token is read once here and written into the header, so the prepared fetch
            // carries that exact token.
            val accessToken = authState.freshAccessTokenForRequest(
                authorizationService,
                provider,
                Dispatchers.IO
            )

            // An unrecognised host throws before any request body is built.
            val fetchURI = resolveApiBaseUrl(provider)

            // With since null, the body is {"type":"bloodpressure"} plus the fixed fallback since
            // value. Otherwise since is turned into a LocalDate and formatted with dateFormatter.
            val fetchBody = buildJsonObject {
                put("type", "bloodpressure")

                if (since != null) {
                    put("since", dateFormatter.format(since.toLocalDate()))
                } else {
                    put("since", "01-01-2000")
                }
            }

            val fetchBodyString = Json.encodeToString(fetchBody)

            // Always exactly one fetch, for blood pressure only, sent as a POST with the JSON
            // body.
            listOf(
                MHealthPreparedFetch(
                    fetchURI,
                    MHealthDataType.BLOOD_PRESSURE,
                    provider.identifier,
                    bloodPressureResponseSerializer(),
                    mapOf(
                        // Inject the OAuth Authorization header
                        "Authorization" to "Bearer ${accessToken}"
                    ),
                    method = MHealthPreparedFetch.Method.POST,
                    body = fetchBodyString
                )
            )
        }

    }
    
    /**
     * Incremental fetching works through the since field in the POST body.
     */
    override fun isIncremental(): Boolean {
        return true
    }

    override val isEnabled: Boolean get() {
        return true
    }

    @Throws(ParseException::class, MHealthShimError.ResponseValidationError::class)
    override fun extractUserIdentifier(
        tokenResponse: TokenResponse,
        provider: DataProvider
    ): String? {
        // Returns null when the response has no ID token. Other exceptions, including
        // ResponseValidationError, propagate to the caller.
        try {
            var audience: List<String>? = null
            var subject: String? = null
            tokenResponse.idToken?.let {
                audience = JWTParser.parse(it).jwtClaimsSet.audience
                // Only the first audience entry is compared with the provider's clientId; a
                // mismatch rejects the token.
                if (audience?.first() != provider.clientId) {
                    throw MHealthShimError.ResponseValidationError()
                }
                // The token is parsed a second time to read the subject, which becomes the user
                // identifier.
                subject = JWTParser.parse(it)?.jwtClaimsSet?.subject
            }
            return subject
        } catch (e: UnsupportedEncodingException) {
            // An encoding failure is only logged, and the method falls through to return null.
            Timber.e("Unsupported Encoding $e")
        }

        return null
    }

    override val usesOAuth: Boolean get() {
        return false
    }

    override fun serviceConfigFor(provider: DataProvider): AuthorizationRequest {
        val authorizationServiceConfiguration = AuthorizationServiceConfiguration(
            buildAuthorizationEndpoint(provider),
            buildTokenEndpoint(provider))

        // Authorization-code flow: response type "code", redirect back to oauthCallback, and the
        // provider's scopes set below.
        val authRequestBuilder = AuthorizationRequest.Builder(
            authorizationServiceConfiguration,
            provider.clientId,
            "code",
            Uri.parse(oauthCallback))

        authRequestBuilder.setScope(provider.scope)

        return authRequestBuilder.build()
    }

    override fun normalizeTokenResponse(
        tokenResponse: TokenResponse,
    ): TokenResponse {
        // The token response is passed through unchanged.
        return tokenResponse
    }

}
