/*
 * Talks to a cloud storage service over HTTP: it checks and refreshes each user's access tokens
 * per partner, syncs and archives data, verifies partner deep links, fetches partner details and
 * registers users. Calls made for a user run performRefresh on the token repository, then read the
 * stored tokens to get the service's user id and bearer header. Partner lookups, deep link checks
 * and registration send the static client credential headers instead. Registration is what stores
 * tokens, so it must come before sync or archive, which stop with error() when no tokens are
 * stored. Network work runs on Dispatchers.IO.
 */
package org.bralaren.android.phr.service.cloud

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.bralaren.android.common.http.HTTPService
import org.bralaren.android.common.http.HTTPServiceException
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.cloudsharing.models.CloudAuthorizationConsent
import org.bralaren.android.phr.data.cloudsharing.models.CloudConnection
import org.bralaren.android.phr.service.cloud.models.CloudStorageServiceHTTPConfiguration
import org.bralaren.android.phr.service.cloud.models.CloudStorageServiceStaticClientCredentials
import org.bralaren.android.phr.service.cloud.models.request.CloudStorageAPISyncRequest
import org.bralaren.android.phr.service.cloud.models.response.CloudSharingPartnerAPIResponse
import org.bralaren.android.phr.service.cloud.models.shared.CloudStorageAccessToken
import timber.log.Timber

internal class DefaultCloudStorageHTTPClient(
    private val httpService: HTTPService,
    private val tokenRepository: CloudStorageAccessTokenRepository,
    private val clientCredentials: CloudStorageServiceStaticClientCredentials,
    private val configuration: CloudStorageServiceHTTPConfiguration
): CloudStorageHTTPClient {

    /**
     * Returns false when no tokens are stored for the pair. Otherwise it tries a refresh: success
     * gives true, and an HTTP 400 deletes the tokens and gives false. Every other failure
     * propagates to the caller.
     */
    override suspend fun fetchTokens(
        userId: Identifier<User>,
        partnerId: Identifier<CloudSharingPartner>
    ): Boolean {
        val token = tokenRepository.getTokens(userId, partnerId)

        if (token == null) {
            return false
        } else {
            try {
                tokenRepository.performRefresh(userId, partnerId)
            } catch (e: HTTPServiceException.UnsuccessfulRequest) {
                // A 400 on refresh means the stored tokens are rejected, so they are dropped
                if (e.statusCode == 400) {
                    tokenRepository.deleteTokens(userId, partnerId)

                    return false
                } else {
                    // Any other status is rethrown instead of reported as invalid access, so
                    // stored tokens are kept for failures other than a 400.
                    throw e
                }
            }

            return true
        }
    }

    override suspend fun syncData(userId: Identifier<User>, partnerId: Identifier<CloudSharingPartner>, request: CloudStorageAPISyncRequest) {
        withContext(Dispatchers.IO) {
            // Tokens are read only after performRefresh returns, so the bearer header comes from
            // whatever the repository holds after the refresh.
            tokenRepository.performRefresh(userId, partnerId)

            // Logs only the sizes of the four collections, not their contents.
            Timber.d("Syncing records records: ${request.records.size} ${request.dataGroups.size} ${request.proxies.size} ${request.authorizationConsents.size}")

            val tokens = tokenRepository.getTokens(userId, partnerId) ?: error("Must have access tokens")
            // Builds base/api/v1/users/<tokens.userId>/sync. appendEncodedPath does not escape, so
            // the stored service user id is inserted as is.
            val url = configuration.buildUri().buildUpon()
                .appendEncodedPath("api/v1/users").appendEncodedPath(tokens.userId)
                .appendEncodedPath("sync")
                .build().toString()

            // Uses the shared formatter, while the other requests in this class use the default
            // Json.
            val requestJson = jsonFormatter.encodeToString(
                request
            )
            try {
                httpService.postJsonLogged(url, requestJson, tokens.bearerTokenHeader) {
                    Timber.d("Sync: $it")
                }
            } catch (e: Throwable) {
                // The error is logged and then rethrown, so sync failures still reach the caller.
                Timber.e(e, "Exception syncing")
                throw e
            }
        }
    }

    /**
     * Posts the deep link to sharing-partners/<partnerId>/deep-links/verify and returns the
     * decoded is_valid flag. Request and decoding errors are not caught here and propagate.
     */
    override suspend fun connectWithDeeplink(deeplink: String, partnerId: Identifier<CloudSharingPartner>): Boolean {
        return withContext(Dispatchers.IO) {
            val url = configuration.buildUri().buildUpon()
                .appendEncodedPath("api/v1/sharing-partners")
                .appendEncodedPath(partnerId.toString())
                .appendEncodedPath("deep-links/verify")
                .build()
                .toString()

            // TODO: Consider better error handling
            val requestJson = Json.encodeToString(
                DeeplinkVerificationAPIRequest(deeplink)
            )

            val response = httpService.postJsonLogged(
                requestUrl = url,
                json = requestJson,
                headers = clientCredentials.headers(),
                responseTransformation = { responseString ->
                    Timber.d("Validate deeplink response $responseString")
                    Json.decodeFromString<DeeplinkVerificationAPIResponse>(
                        responseString
                    )
                }
            )

            return@withContext response.isValid
        }
    }

    override suspend fun disconnect(userId: Identifier<User>, partnerId: Identifier<CloudSharingPartner>) {
        withContext(Dispatchers.IO) {
            tokenRepository.performRefresh(userId, partnerId)

            val tokens = tokenRepository.getTokens(userId, partnerId) ?: error("Must have access tokens")
            val url = configuration.buildUri().buildUpon()
                .appendEncodedPath("api/v1/users").appendEncodedPath(tokens.userId)
                .appendEncodedPath("archive")
                .build().toString()
            // Sends an empty body, and the empty decoder discards the response.
            httpService.postJsonLogged(url, "", tokens.bearerTokenHeader) {}
        }
    }

    override suspend fun revokeAccess(partnerId: Identifier<CloudSharingPartner>): CloudSharingPartnerAPIResponse? {
        return withContext(Dispatchers.IO) {
            val url = configuration.buildUri().buildUpon()
                .appendEncodedPath("api/v1/sharing-partners/${partnerId}")
                .build().toString()

            try {
                return@withContext httpService.getString(url, clientCredentials.headers()) { responseString ->
                    Timber.d("Get partner response $responseString")
                    Json.decodeFromString<CloudSharingPartnerAPIResponse?>(responseString)
                }
            } catch (e: Throwable) {
                Timber.e(e)
                // Any failure, including a decode error, is logged and becomes null, so callers
                // cannot tell a missing partner from a network error.
                return@withContext null
            }
        }
    }

    override suspend fun submitAuthorizationConsent(
        connection: CloudConnection,
        consent: CloudAuthorizationConsent
    ) : Boolean {
        return withContext(Dispatchers.IO) {
            val url = configuration.buildUri().buildUpon()
                .appendEncodedPath("api/v1/users")
                .build().toString()

            // Expires after 60 days
            val requestJson = Json.encodeToString(
                RegisterUseAPIRequest(consent.partnerDeeplinkJWT, 60 * 60 * 24 * 60)
            )
            Timber.d("Register User request prepared")

            val token = try {
                httpService.postJsonLogged(url, requestJson, clientCredentials.headers()) { response ->
                    Timber.d("Register User response received")
                    Json.decodeFromString<CloudStorageAccessToken>(response)
                }
            } catch (e: Throwable) {
                Timber.e(e, "Exception registering user")
                // A failed request or decode returns false before anything is saved.
                return@withContext false
            }

            // saveTokens runs outside the try, so if it throws, the exception propagates instead
            // of giving false.
            tokenRepository.saveTokens(connection.userIdentifier, connection.partnerId, token)

            return@withContext true
        }
    }

    /**
     * Reads the stored service user id without refreshing first. It throws IllegalStateException
     * when no tokens are stored.
     */
    private suspend fun getCloudStorageId(userId: Identifier<User>, partnerId: Identifier<CloudSharingPartner>): String {
        return withContext(Dispatchers.IO) {
            tokenRepository.getTokens(userId, partnerId)?.userId ?: throw IllegalStateException("No CHCS access tokens found".toString())
        }
    }

    @Serializable data class AuthorizationStatusAPIResponse(val status: String)

    @Serializable data class DeeplinkVerificationAPIRequest(
        val deeplink: String
    )

    /**
     * Maps the response key is_valid onto isValid.
     */
    @Serializable data class DeeplinkVerificationAPIResponse(
        @SerialName("is_valid") val isValid: Boolean
    )

    /**
     * The body sent by registerUser: the partner deep link JWT plus a lifetime in seconds,
     * serialized as expiration_seconds.
     */
    @Serializable data class RegisterUseAPIRequest(
        val deeplink: String,
        @SerialName("expiration_seconds") val expirationSeconds: Long
    )

    companion object {
        /**
         * Ignores unknown keys when decoding. In this class it is used only to encode sync
         * requests.
         */
        private val jsonFormatter = Json {
            ignoreUnknownKeys = true
        }
    }
}
