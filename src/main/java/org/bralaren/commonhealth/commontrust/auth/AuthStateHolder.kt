/*
 * Serializes access-token retrieval for one AppAuth authorization state.
 * freshAccessTokenForRequest and setNeedsTokenRefresh both run under the same mutex, so a refresh
 * and a flag change never interleave. The public method records the current tokens and delegates
 * to fetchFreshAccessToken on the given dispatcher. It then reports state changes or selected
 * failures to errorHandler. The lateinit fields must be assigned before either method runs, or
 * Kotlin throws UninitializedPropertyAccessException.
 */
package org.bralaren.commonhealth.commontrust.auth

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService
import net.openid.appauth.ClientAuthentication
import org.bralaren.commonhealth.commontrust.models.DataSourceGateway
import timber.log.Timber

/**
 * Responsible for the details of getting an access token.
 */
class AuthStateHolder {

    private lateinit var authState: AuthState
    private lateinit var authService: AuthorizationService
    /**
     * Called with the current state and a possibly null exception after any token or scope change.
     * Called with a null state and the exception for missing-token and OAuth token or
     * authorization failures. Leaving it null disables reporting.
     */
    var errorHandler: (suspend (authState: AuthState?, exception: Exception?) -> Unit)? =
        null

    var patientId: String? = null

    private lateinit var clientAuthProvider: suspend (DataSourceGateway) -> ClientAuthentication
    private lateinit var mutex : Mutex

    constructor(
        authState: AuthState,
        authService: AuthorizationService,
        patientId: String?,
        clientAuthProvider: suspend (DataSourceGateway) -> ClientAuthentication,
    ) {
        this.authState = authState
        this.authService = authService
        this.patientId = patientId
        this.clientAuthProvider = clientAuthProvider
        this.mutex = Mutex()
    }

    /**
     * Raised when AppAuth or the stored state gives no access token and reports no error.
     */
    class MissingAccessTokenException(message: String? = null) : Exception(message)

    @Suppress("BlockingMethodInNonBlockingContext")
    suspend fun freshAccessTokenForRequest(
        dataSourceGateway: DataSourceGateway,
        ioDispatcher: CoroutineDispatcher
    ): String {
        /**
         * withLock is inline, so the return inside it exits the whole function, and the lock is
         * released on both return and throw.
         */
        return mutex.withLock {
            // Keeping copies of references to all tokens & exceptions for
            // comparison later on.
            val accessTokenBefore = authState.accessToken
            val idTokenBefore = authState.idToken
            val scopeBefore = authState.scope

            try {
                val token = fetchFreshAccessToken(
                    authState,
                    authService,
                    dataSourceGateway,
                    clientAuthProvider,
                    ioDispatcher
                )
                // Strings compare by value, so a refresh that reissues identical tokens and scope,
                // with no stored exception, does not trigger the handler.
                if (authState.accessToken != accessTokenBefore ||
                    authState.idToken != idTokenBefore ||
                    authState.scope != scopeBefore ||
                    authState.authorizationException != null
                ) {
                    errorHandler?.invoke(authState, authState.authorizationException)
                }
                return token
            } catch (e: AuthStateHolder.MissingAccessTokenException) {
                Timber.e(e, "Fetching access token failed")
                errorHandler?.invoke(
                    null,
                    e
                )
                throw e
            } catch (e: AuthorizationException) {
                // Only token and authorization errors are reported to the error handler.
                if (e.type == AuthorizationException.TYPE_OAUTH_TOKEN_ERROR ||
                    e.type == AuthorizationException.TYPE_OAUTH_AUTHORIZATION_ERROR
                ) {
                    Timber.e(e, "Fetching access token failed")

                    errorHandler?.invoke(
                        null,
                        e
                    )
                    throw e
                } else {
                    // Other types, such as general or network errors, are logged and rethrown
                    // without calling the handler; exceptions of other classes propagate unlogged.
                    Timber.e(e, "Fetching access token failed")
                    throw e
                }
            }
        }
    }

    suspend fun setNeedsTokenRefresh() = mutex.withLock {
        // Marks the tokens as expired so the next performActionWithFreshTokens call refreshes even
        // if the access token has not timed out; the handler then sees the changed state.
        authState.needsTokenRefresh = true
        errorHandler?.invoke(authState, null)
    }

    companion object {
        private suspend fun fetchFreshAccessToken(
            authState: AuthState,
            authService: AuthorizationService,
            dataSourceGateway: DataSourceGateway,
            getClientAuth: suspend (DataSourceGateway) -> ClientAuthentication,
            ioDispatcher: CoroutineDispatcher
        ): String {
            // The whole fetch, including waiting on AppAuth callbacks, runs on ioDispatcher, and
            // each branch resumes its continuation exactly once.
            return withContext(ioDispatcher) {
                // Public clients refresh without any ClientAuthentication.
                return@withContext if (dataSourceGateway.isPublicClient) {
                    // suspendCoroutine turns AppAuth's callback into a suspension: an exception
                    // resumes with that exception, a null token with MissingAccessTokenException,
                    // and otherwise with the token string.
                    suspendCoroutine { continuation ->
                        authState.performActionWithFreshTokens(authService) { accessToken, _, exception ->
                            if (exception != null) {
                                continuation.resumeWithException(exception)
                            } else if (accessToken == null) {
                                continuation.resumeWithException(
                                    MissingAccessTokenException(
                                        "Expecting a valid Access Token"
                                    )
                                )
                            } else {
                                continuation.resume(accessToken)
                            }
                        }
                    }
                } else if (!authState.isAuthorized) {
                    // If isAuthorized returns false, we should abort and return the accessToken if any.
                    authState.accessToken ?: throw MissingAccessTokenException(
                        "Expecting a valid Access Token"
                    )
                } else {
                    /*
                 * Throws a MissingAccessTokenException if there's no Access
                 * Token.
                 */
                    val clientAuth = getClientAuth(dataSourceGateway)
                    // Same callback handling as the public branch, but the refresh request is
                    // authenticated with clientAuth.
                    suspendCoroutine { continuation ->
                        authState.performActionWithFreshTokens(
                            authService,
                            clientAuth
                        ) { accessToken, _, exception ->
                            if (exception != null) {
                                continuation.resumeWithException(exception)
                            } else if (accessToken == null) {
                                continuation.resumeWithException(
                                    MissingAccessTokenException(
                                        "Expecting a valid Access Token"
                                    )
                                )
                            } else {
                                continuation.resume(accessToken)
                            }
                        }
                    }
                }
            }
        }
    }
}
