/*
 * Gives out access tokens for one AppAuth AuthState and keeps that state consistent between
 * concurrent callers. A mutex makes each token request or refresh flag update run on its own.
 * After a request, the state is persisted if the tokens changed or an authorization exception was
 * recorded. Public clients always go through AppAuth's performActionWithFreshTokens without client
 * authentication. Confidential clients return the cached access token unless a refresh was
 * flagged. In that case they get client authentication and then refresh. setNeedsTokenRefresh sets
 * that flag for the next confidential-client request.
 */
package org.bralaren.android.phr.data.fhir.fetch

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
import org.bralaren.android.phr.data.dataprovider.DataProvider

class AuthStateHolder(
    private var authState: AuthState,
    val patientId: String,
    private val getClientAuth: suspend (DataProvider) -> ClientAuthentication,
    private val persistAuthState: (suspend (AuthState) -> Unit)?
) {
    /**
     * Created unlocked; it serialises all reads and changes of authState within this holder.
     */
    private val mutex = Mutex(false)

    suspend fun freshAccessTokenForRequest(service: AuthorizationService, provider: DataProvider, context: CoroutineDispatcher): String {
        this.mutex.withLock {
            // Snapshots of the tokens taken before the call, used afterwards to tell whether the
            // refresh changed anything.
            val pretokenRefresh =  authState.accessToken
            val preIdTokenRefresh =  authState.idToken
            val token = try {
                freshAccessTokenForRequest(authState, service, provider, getClientAuth, context)
            } finally {
                // Persist the auth state if the tokens changed or an authorization exception is set
                if (!(authState.accessToken == pretokenRefresh && authState.idToken == preIdTokenRefresh && authState.authorizationException == null)) {
                    // Runs in the finally block, so a changed state or recorded exception is saved
                    // even when the token request throws.
                    persistAuthState?.invoke(authState)
                }
            }

            // This return inside withLock exits the whole function after the lock is released.
            return token
        }
    }

    /**
     * Returns the persist callback's result, or null when no persist callback is set.
     */
    suspend fun setNeedsTokenRefresh(): Unit? {
        return this.mutex.withLock {
            authState.setNeedsTokenRefresh(true)
            // Saves at once so the refresh flag is kept.
            persistAuthState?.invoke(authState)
        }
    }

    class MissingAccessTokenException(message: String? = null): Exception(message)

    companion object {

        private suspend fun freshAccessTokenForRequest(
            authState: AuthState,
            service: AuthorizationService,
            provider: DataProvider,
            getClientAuth: suspend (DataProvider) -> ClientAuthentication,
            context: CoroutineDispatcher
        ): String {
            // The whole lookup, including AppAuth's callback wait, runs on the given dispatcher.
            return withContext(context) {
                if (provider.isPublicClient) {
                    // Bridges AppAuth's callback into a suspension; the coroutine resumes only
                    // when execute runs.
                    suspendCoroutine { cont ->
                        authState.performActionWithFreshTokens(service, object : AuthState.AuthStateAction {
                            override fun execute(
                                accessToken: String?,
                                idToken: String?,
                                ex: AuthorizationException?
                            ) {
                                // A null exception with a null token still fails, as
                                // MissingAccessTokenException, so callers never get a null token.
                                if (ex == null) {
                                    if (accessToken != null) {
                                        cont.resume(accessToken)
                                    } else {
                                        cont.resumeWithException(
                                            MissingAccessTokenException("Expecting a valid Access Token")
                                        )
                                    }
                                } else {
                                    // The AuthorizationException is rethrown to the caller of
                                    // freshAccessTokenForRequest.
                                    cont.resumeWithException(ex)
                                }
                            }
                        })
                    }
                } else if (!authState.needsTokenRefresh) {
                    // Without a flagged refresh, the stored token is returned without any expiry
                    // check here. A missing token throws.
                    authState.accessToken ?: throw (MissingAccessTokenException("Expecting a valid Access Token"))
                } else {
                    // Client authentication is fetched only on this refresh path, because the
                    // cached-token branch does not need it.
                    val clientAuth = getClientAuth(provider)
                    suspendCoroutine { cont ->
                        authState.performActionWithFreshTokens(service, clientAuth, object : AuthState.AuthStateAction {
                            override fun execute(
                                accessToken: String?,
                                idToken: String?,
                                ex: AuthorizationException?
                            ) {
                                if (ex == null) {
                                    if (accessToken != null) {
                                        cont.resume(accessToken)
                                    } else {
                                        cont.resumeWithException(
                                            MissingAccessTokenException("Expecting a valid Access Token")
                                        )
                                    }
                                } else {
                                    // As in the public-client branch, the error is passed on
                                    // unchanged to the suspended caller.
                                    cont.resumeWithException(ex)
                                }
                            }
                        })
                    }
                }
            }
        }
    }

}
