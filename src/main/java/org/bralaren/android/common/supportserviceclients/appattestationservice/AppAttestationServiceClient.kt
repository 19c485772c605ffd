/*
 * Talks to the support backend through three layers. get and post build a Request.Builder, execute
 * enqueues it on httpClient and suspends until the callback from callbackFactory resumes the
 * continuation, and authorized adds the bearer access token. Token state is split between
 * apiAuthState in memory, guarded by authMutex, and the attestation token and refused flag in
 * SharedPreferences. Paged listings run through fetchAllPages, which follows next links. Request
 * bodies are encoded with Moshi; issuers, sites, vaccines and invitation codes are decoded with
 * kotlinx.serialization.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import android.content.Context
import com.google.android.gms.safetynet.SafetyNet
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import java.time.Instant
import java.util.Date
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.BufferedSource
import org.bralaren.android.common.supportserviceclients.PaginatedResponseBundle
import org.bralaren.android.common.supportserviceclients.ServiceCallback
import timber.log.Timber

/**
 * Client of the support backend: app attestation, API sign-in, identity tokens, the provider,
 * client-application and vaccine directories, remote config, client secrets and referrer
 * decryption. Every path is resolved against baseUrl.
 *
 * Directory calls need an API access token. The client gets one by attesting the app once
 * (nonce from the backend, SafetyNet verdict, completed attestation, whose token is kept in
 * SharedPreferences) and signing in with that attestation token; an expired access token is
 * refreshed once with the refresh token. When the backend refuses the sign-in, calls throw
 * AuthenticationException.
 */
class AppAttestationServiceClient(
    private val context: Context,
    private val baseUrl: String,
    private val safetyNetApiKey: String,
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(LoggingInterceptor())
        .build(),
) {
    /**
     * Raised when the backend refuses sign-in or SafetyNet gives no verdict. It is not an
     * UnsuccessfulRequest, so authorized passes it through without retrying.
     */
    class AuthenticationException(message: String, cause: Throwable? = null) : Exception(message, cause)

    @JsonClass(generateAdapter = true)
    data class AppInfo(
        val applicationId: String,
        val applicationVersion: String,
        val applicationBuild: Long,
        val clientSdkVersion: String
    )

    /**
     * Persisted as Moshi JSON under ATTESTATION_TOKEN_KEY; attestationToken reads and writes it.
     */
    @JsonClass(generateAdapter = true)
    data class AuthState(val attestationToken: String)

    /**
     * Kept only in memory in apiAuthState, so each new client instance signs in again on its first
     * authorized call.
     */
    @JsonClass(generateAdapter = true)
    data class APIAuthState(val accessToken: String, val refreshToken: String)

    @JsonClass(generateAdapter = true)
    data class AuthenticationRequest(val attestJwt: String)

    @JsonClass(generateAdapter = true)
    data class AuthenticationResponse(val accessToken: String, val refreshToken: String)

    /**
     * The snake_case property names here and in VerifyResponse are the JSON keys that are sent and
     * read.
     */
    @JsonClass(generateAdapter = true)
    data class RefreshRequest(val refresh_token: String)

    @JsonClass(generateAdapter = true)
    data class FetchNonceResponse(val nonceJwt: String)

    @JsonClass(generateAdapter = true)
    data class CompleteAttestationRequest(val nonceJwt: String, val appAttestationJwt: String)

    @JsonClass(generateAdapter = true)
    data class CompleteAttestationResponse(val attestationToken: String)

    @JsonClass(generateAdapter = true)
    data class ContinueServiceAuthRequest(
        val serviceId: String,
        val serviceJwt: String,
        val appAttestationJwt: String
    )

    @JsonClass(generateAdapter = true)
    data class ContinueServiceAuthResponse(val serviceAuthToken: String)

    @JsonClass(generateAdapter = true)
    data class IdentityTokenRequest(val publicKeyJson: String, val appAttestationJwt: String)

    @JsonClass(generateAdapter = true)
    data class IdentityTokenResponse(val identityToken: String)

    @JsonClass(generateAdapter = true)
    data class VerifyRequest(val jwt: String)

    @JsonClass(generateAdapter = true)
    data class VerifyResponse(val is_valid: Boolean)

    @JsonClass(generateAdapter = true)
    data class DecryptReferrerInfoRequest(val encryptedReferrerInfo: String)

    @JsonClass(generateAdapter = true)
    data class ProviderPaginatedResponseBundle(
        override val count: Int,
        override val next: String?,
        override val previous: String?,
        override val results: List<ProviderDirectoryEntry>
    ) : PaginatedResponseBundle<ProviderDirectoryEntry>

    @JsonClass(generateAdapter = true)
    data class AppInfoPaginatedResponseBundle(
        override val count: Int,
        override val next: String?,
        override val previous: String?,
        override val results: List<AppInfoEntry>
    ) : PaginatedResponseBundle<AppInfoEntry>

    /**
     * Decoded with json rather than Moshi, through the serializer that the annotation generates.
     */
    @kotlinx.serialization.Serializable
    data class IssuerPaginatedResponseBundle(
        override val count: Int,
        override val next: String?,
        override val previous: String?,
        override val results: List<IssuerDirectoryEntry>
    ) : PaginatedResponseBundle<IssuerDirectoryEntry>

    @kotlinx.serialization.Serializable
    data class SitePaginatedResponseBundle(
        override val count: Int,
        override val next: String?,
        override val previous: String?,
        override val results: List<SiteDirectoryEntry>
    ) : PaginatedResponseBundle<SiteDirectoryEntry>

    /**
     * Date fields in Moshi-mapped types use RFC 3339 strings and may be null. ApplicationState
     * values go through their own adapter.
     */
    private val moshi: Moshi = Moshi.Builder()
        .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
        .add(ApplicationState.Adapter())
        .build()

    /**
     * ignoreUnknownKeys lets the backend add fields without breaking the decoding of the
     * kotlinx.serialization types.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Serialises sign-in and refresh. accessToken, refreshAccessToken and the authenticate they
     * call all touch apiAuthState while holding this lock, so concurrent calls sign in only once.
     */
    private val authMutex = Mutex()
    /**
     * Null until the first sign-in; replaced only by authenticate or by a successful refresh.
     */
    private var apiAuthState: APIAuthState? = null

    suspend fun fetchIdentityToken(publicKeyJson: String): String {
        // Fetched before authorized, so a device with no stored attestation attests here first.
        // The body is built once and resent unchanged if authorized retries.
        val attestationToken = attestationToken()
        val body = IdentityTokenRequest(publicKeyJson, attestationToken)
        return authorized({ post("identity-token", IdentityTokenRequest::class.java, body) }) {
            IdentityTokenCallback(moshi, it, it)
        }
    }

    /**
     * True when the backend confirms that it issued this identity token and it is still valid.
     */
    suspend fun verify(identityToken: String): Boolean =
        authorized<Boolean?>({ post("identity-token/verify", VerifyRequest::class.java, VerifyRequest(identityToken)) }) {
            // VerifyCallback may resume with null; the ?: false that follows turns that into
            // false.
            VerifyCallback(moshi, it)
        } ?: false

    suspend fun decryptReferrerInfo(encryptedReferrerInfo: String): ReferrerInfo =
        authorized({
            // Built inside the lambda, so a retry after a refreshed token creates a fresh request
            // with the new bearer header.
            post(
                "referrer-info/decrypt",
                DecryptReferrerInfoRequest::class.java,
                DecryptReferrerInfoRequest(encryptedReferrerInfo)
            )
        }) { ReferrerInfoCallback(moshi, it, it) }

    /**
     * The raw remote config JSON.
     */
    suspend fun fetchRemoteConfig(): BufferedSource =
        execute<BufferedSource?>(get(url("remote-config"))) { RemoteConfigCallback(it) }
            ?: throw ServiceCallback.ServiceCallbackError.EmptyResponse("Empty remote config")

    suspend fun fetchDataProviderClientSecret(identifier: String): DataProviderClientSecret =
        authorized({ get(url("providers/$identifier/client-secret")) }) {
            DataProviderClientSecretCallback(it, it)
        }

    suspend fun fetchDataProvider(identifier: String): ProviderDirectoryEntry =
        authorized({ get(url("providers/$identifier")) }) { ProviderDirectoryEntryCallback(it, it) }

    /**
     * Every provider modified after date, or all of them when date is null, across all pages.
     */
    suspend fun fetchDataProviders(date: Date?): List<ProviderDirectoryEntry> =
        fetchAllPages(listUrl("providers", date)) { generateProviderBundleCallback(it) }

    suspend fun fetchAppInfoEntry(identifier: String): AppInfoEntry =
        authorized({ get(url("apps/$identifier")) }) { AppInfoEntryCallback(it, it) }

    /**
     * Every client application modified after date, across all pages.
     */
    suspend fun fetchAppInfoEntries(date: Date): List<AppInfoEntry> =
        fetchAllPages(listUrl("apps", date)) { generateAppInfoEntryBundleCallback(it) }

    /**
     * Not paged: the body is one JSON array, decoded with ListSerializer.
     */
    suspend fun getVaccines(): List<VaccineEntry> =
        authorized({ get(url("vaccines")) }) { continuation ->
            object : ServiceCallback<List<VaccineEntry>>(continuation) {
                override fun parseBody(responseBody: ResponseBody): List<VaccineEntry> =
                    json.decodeFromString(ListSerializer(VaccineEntry.serializer()), responseBody.string())

                override fun describeResponse(response: Response): String =
                    "Could not serialize vaccine list"
            }
        }

    /**
     * Every issuer directory entry modified after date, or all of them when date is null.
     */
    suspend fun fetchIssuers(date: Date?): List<IssuerDirectoryEntry> =
        fetchAllPages(listUrl("issuers", date)) { continuation ->
            object : ServiceCallback<PaginatedResponseBundle<IssuerDirectoryEntry>>(continuation) {
                // Decoded as the concrete serializable type and returned as the interface, so
                // fetchAllPages handles Moshi and kotlinx listings alike.
                override fun parseBody(responseBody: ResponseBody): PaginatedResponseBundle<IssuerDirectoryEntry> =
                    json.decodeFromString(IssuerPaginatedResponseBundle.serializer(), responseBody.string())

                override fun describeResponse(response: Response): String =
                    "Could not serialize issuer list"
            }
        }

    /**
     * Every site of the directory modified after date, or all of them when date is null.
     */
    suspend fun fetchSites(date: Date?): List<SiteDirectoryEntry> =
        fetchAllPages(listUrl("sites", date)) { continuation ->
            object : ServiceCallback<PaginatedResponseBundle<SiteDirectoryEntry>>(continuation) {
                override fun parseBody(responseBody: ResponseBody): PaginatedResponseBundle<SiteDirectoryEntry> =
                    json.decodeFromString(SitePaginatedResponseBundle.serializer(), responseBody.string())

                override fun describeResponse(response: Response): String =
                    "Could not serialize site list"
            }
        }

    /**
     * Returns one object, not a page. code becomes a path segment under invitation-codes/.
     */
    suspend fun fetchInvitationCode(code: String): InvitationCodeDetailResponse =
        authorized({ get(url("invitation-codes/$code")) }) { continuation ->
            object : ServiceCallback<InvitationCodeDetailResponse>(continuation) {
                override fun parseBody(responseBody: ResponseBody): InvitationCodeDetailResponse =
                    json.decodeFromString(InvitationCodeDetailResponse.serializer(), responseBody.string())

                override fun describeResponse(response: Response): String =
                    "Could not serialize invitation code"
            }
        }

    /**
     * Requests pages one at a time, each through authorized, and appends their results in order
     * until a page's next is null. Three chained pages mean three requests and one combined list.
     * If any page fails, the call throws and the pages gathered so far are dropped.
     */
    private suspend fun <T> fetchAllPages(
        firstPageUrl: String,
        callbackFactory: (Continuation<PaginatedResponseBundle<T>>) -> ServiceCallback<PaginatedResponseBundle<T>>
    ): List<T> {
        val results = mutableListOf<T>()
        var pageUrl: String? = firstPageUrl
        while (pageUrl != null) {
            // Fixes the URL for this iteration, because the lambda may run twice when authorized
            // retries and pageUrl changes afterwards.
            val currentUrl: String = pageUrl
            val page = authorized({ get(currentUrl) }, callbackFactory)
            results += page.results
            // next is used as a complete URL, not resolved against baseUrl.
            pageUrl = page.next
        }
        return results
    }

    /**
     * Trailing slashes are stripped first, so a baseUrl ending in "/api/" or in "/api" gives
     * ".../api/providers" for the path "providers".
     */
    private fun url(path: String): String = baseUrl.trimEnd('/') + "/" + path

    private fun listUrl(path: String, modifiedAfter: Date?): String {
        val builder = url(path).toHttpUrl().newBuilder()
        if (modifiedAfter != null) {
            // The Date is sent as an ISO-8601 UTC instant; for example, 0 milliseconds gives
            // "1970-01-01T00:00:00Z". Without a date the listing is unfiltered.
            builder.addQueryParameter("modified_after", Instant.ofEpochMilli(modifiedAfter.time).toString())
        }
        return builder.build().toString()
    }

    /**
     * Takes a full URL, unlike post, which takes a path relative to baseUrl.
     */
    private fun get(url: String): Request.Builder = Request.Builder().url(url).get()

    /**
     * Encodes body with the Moshi adapter for type and sends it as UTF-8 JSON.
     */
    private fun <B> post(path: String, type: Class<B>, body: B): Request.Builder =
        Request.Builder()
            .url(url(path))
            .post(moshi.adapter(type).toJson(body).toRequestBody(jsonMediaType))

    /**
     * Turns OkHttp's asynchronous enqueue into a suspension. The callback from callbackFactory
     * resumes the continuation with the parsed value or with an exception, and that exception
     * surfaces at the caller. suspendCoroutine does not react to cancellation, so the coroutine
     * stays suspended until the callback answers.
     */
    private suspend fun <T> execute(
        request: Request.Builder,
        callbackFactory: (Continuation<T>) -> Callback
    ): T = suspendCoroutine { continuation ->
        httpClient.newCall(request.build()).enqueue(callbackFactory(continuation))
    }

    /**
     * Sends the request with the API access token; on 401 the token is refreshed once and the
     * request sent again.
     */
    private suspend fun <T> authorized(
        request: () -> Request.Builder,
        callbackFactory: (Continuation<T>) -> Callback
    ): T {
        // Obtained first, under authMutex, so attestation and sign-in, when needed, happen before
        // the request is built.
        val accessToken = accessToken()
        return try {
            // request is invoked again for the retry, so it must build the same request each time.
            execute(request().bearer(accessToken), callbackFactory)
        } catch (e: ServiceCallback.ServiceCallbackError.UnsuccessfulRequest) {
            // Only 401 leads to a refresh; 403 and all other codes propagate. A second 401 on the
            // retry also propagates, so each call refreshes at most once.
            if (e.statusCode != HTTP_UNAUTHORIZED) throw e
            execute(request().bearer(refreshAccessToken(accessToken)), callbackFactory)
        }
    }

    /**
     * header replaces any Authorization value already set on the builder.
     */
    private fun Request.Builder.bearer(accessToken: String): Request.Builder =
        header("Authorization", "Bearer $accessToken")

    private suspend fun accessToken(): String = authMutex.withLock {
        // Under the lock the first caller signs in, and callers waiting behind it then find
        // apiAuthState set and reuse its token.
        apiAuthState?.accessToken ?: authenticate().accessToken
    }

    /**
     * A concurrent caller may already have refreshed the token; then its new token is used.
     */
    private suspend fun refreshAccessToken(expiredAccessToken: String): String = authMutex.withLock {
        val current = apiAuthState
        // For example, two calls both get 401 with token A. The first refreshes to B; the second
        // then sees that B differs from A and returns B without another refresh.
        if (current != null && current.accessToken != expiredAccessToken) return@withLock current.accessToken
        // With no state at all there is nothing to refresh, so refreshed is null and the code
        // falls through to a full sign-in.
        val refreshed = current?.let {
            try {
                // Uses execute, not authorized, so the refresh carries no bearer token. An HTTP
                // error from it falls back to sign-in, while other exception types propagate.
                execute<APIAuthState?>(post("auth/refresh", RefreshRequest::class.java, RefreshRequest(it.refreshToken))) { continuation ->
                    RefreshAuthStateCallback(moshi, continuation)
                }
            } catch (e: ServiceCallback.ServiceCallbackError.UnsuccessfulRequest) {
                Timber.w(e, "Refreshing the API token failed; signing in again")
                null
            }
        }
        // A refresh that yields a state replaces apiAuthState. A null result leads to
        // authenticate, which stores its own state.
        refreshed?.also { apiAuthState = it }?.accessToken ?: authenticate().accessToken
    }

    /**
     * Signs in with the attestation token. Must be called holding authMutex.
     */
    private suspend fun authenticate(): APIAuthState {
        val attestationToken = attestationToken()
        val authState = try {
            execute<APIAuthState>(post("auth/token", AuthenticationRequest::class.java, AuthenticationRequest(attestationToken))) {
                AuthenticateCallback(moshi, it, it)
            }
        } catch (e: ServiceCallback.ServiceCallbackError.UnsuccessfulRequest) {
            // 401 and 403 mean the attestation token was refused. Any other status keeps the token
            // and rethrows the original error.
            if (e.statusCode == HTTP_UNAUTHORIZED || e.statusCode == HTTP_FORBIDDEN) {
                // The stored attestation is no longer accepted: attest again on the next call.
                preferences(context).edit().remove(ATTESTATION_TOKEN_KEY).apply()
                throw AuthenticationException("Sign-in to the support service was refused", e)
            }
            throw e
        }
        // Set only on success, so a failed sign-in leaves the previous apiAuthState in place.
        apiAuthState = authState
        return authState
    }

    /**
     * The stored attestation token, attesting the app first when there is none.
     */
    private suspend fun attestationToken(): String {
        val adapter = moshi.adapter(AuthState::class.java)
        // A stored token is returned at once. A stored value that parses to null falls through to
        // a fresh attestation.
        preferences(context).getString(ATTESTATION_TOKEN_KEY, null)
            ?.let { adapter.fromJson(it) }
            ?.let { return it.attestationToken }

        // These attestation calls use execute without a bearer token, since they run before any
        // sign-in.
        val nonceJwt = execute<FetchNonceResponse>(get(url("attestation/nonce"))) { FetchNonceCallback(moshi, it, it) }.nonceJwt
        // The nonce JWT's UTF-8 bytes are the SafetyNet nonce, and the nonce JWT is sent back
        // alongside the signed verdict.
        val attestationJws = performAttestation(nonceJwt.toByteArray(Charsets.UTF_8))
        val request = CompleteAttestationRequest(nonceJwt, attestationJws)
        val response = try {
            execute<CompleteAttestationResponse>(post("attestation/complete", CompleteAttestationRequest::class.java, request)) {
                CompleteAttestationCallback(moshi, it, it)
            }
        } catch (e: ServiceCallback.ServiceCallbackError.UnsuccessfulRequest) {
            // The backend's refusal of this device is kept for isAttested.
            if (e.statusCode == HTTP_FORBIDDEN) preferences(context).edit().putBoolean(ATTESTATION_REFUSED_KEY, true).apply()
            throw e
        }
        // One edit stores the new token and removes the refused flag, so isAttested is true again
        // after a success. apply writes to disk in the background.
        preferences(context).edit()
            .putString(ATTESTATION_TOKEN_KEY, adapter.toJson(AuthState(response.attestationToken)))
            .remove(ATTESTATION_REFUSED_KEY)
            .apply()
        return response.attestationToken
    }

    private suspend fun performAttestation(nonce: ByteArray): String {
        // The SafetyNet task's listeners resume the continuation with the response or with its
        // failure.
        val attestationResponse = suspendCoroutine { continuation ->
            SafetyNet.getClient(context)
                .attest(nonce, safetyNetApiKey)
                .addOnSuccessListener(PerformAttestationSuccessListener(continuation))
                .addOnFailureListener(PerformAttestationFailureListener(continuation))
        }
        // A null response or a null jwsResult ends as AuthenticationException.
        return attestationResponse?.jwsResult
            ?: throw AuthenticationException("Device attestation gave no result")
    }

    companion object {
        val TAG: String by lazy(TagInitializer)

        /**
         * The attestation token JSON and the refused flag are this client's only persisted state,
         * kept in this private preferences file.
         */
        private const val PREFERENCES_NAME = "app_attestation_service_client"
        private const val ATTESTATION_TOKEN_KEY = "attestation_auth_state"
        private const val ATTESTATION_REFUSED_KEY = "attestation_refused"
        /**
         * Compared with UnsuccessfulRequest.statusCode to choose between refresh, re-attestation
         * and rethrow.
         */
        private const val HTTP_UNAUTHORIZED = 401
        private const val HTTP_FORBIDDEN = 403
        private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

        private fun preferences(context: Context) =
            context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

        /**
         * False once the support backend has refused this device's attestation, until an attestation
         * succeeds; a fresh install, not yet attested, is not refused.
         */
        fun isAttested(context: Context): Boolean =
            !preferences(context).getBoolean(ATTESTATION_REFUSED_KEY, false)

        /**
         * Written as functions of the continuation, so fetchAllPages can create a fresh callback
         * for every page and every retry.
         */
        fun generateProviderBundleCallback(
            continuation: Continuation<PaginatedResponseBundle<ProviderDirectoryEntry>>
        ): ServiceCallback<PaginatedResponseBundle<ProviderDirectoryEntry>> =
            ProviderBundleCallback(continuation, continuation)

        fun generateAppInfoEntryBundleCallback(
            continuation: Continuation<PaginatedResponseBundle<AppInfoEntry>>
        ): ServiceCallback<PaginatedResponseBundle<AppInfoEntry>> =
            AppInfoEntryBundleCallback(continuation, continuation)
    }
}
