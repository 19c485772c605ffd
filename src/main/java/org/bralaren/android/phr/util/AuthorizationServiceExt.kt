/*
 * Turns AppAuth's callback-based token request into a suspend function that returns a
 * TokenResponse. The data provider chooses the path. Public clients send the request without
 * client authentication. Other clients first obtain a ClientAuthentication from the caller's
 * suspend callback and then send the request with it. Both paths resume the coroutine once, with
 * either the response or an error.
 */
package org.bralaren.android.phr.util

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService
import net.openid.appauth.ClientAuthentication
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import org.bralaren.android.phr.data.dataprovider.DataProvider

/**
 * Throws AppAuth's AuthorizationException when one is reported, or a plain Exception when neither
 * a response nor an error arrives; a failure inside tokenGenerationCallback propagates before any
 * request is sent.
 */
suspend fun AuthorizationService.performTokenExchange(
    tokenRequest: TokenRequest, dataProvider: DataProvider,
    tokenGenerationCallback: suspend (dataProvider: DataProvider) -> ClientAuthentication,
): TokenResponse {
    // Public clients exchange the token without client authentication
    return if (dataProvider.isPublicClient) {
        // suspendCoroutine is not cancellable, so the caller stays suspended until AppAuth invokes
        // the callback.
        suspendCoroutine { continuation ->
            performTokenRequest(tokenRequest, object : AuthorizationService.TokenResponseCallback {
                override fun onTokenRequestCompleted(response: TokenResponse?, exception: AuthorizationException?) {
                    // An exception takes precedence over a response if both are non-null.
                    when {
                        exception != null -> continuation.resumeWithException(exception)
                        response != null -> continuation.resume(response)
                        else -> continuation.resumeWithException(Exception("No response"))
                    }
                }
            })
        }
    } else {
        // The callback runs in the caller's coroutine before suspending, so it may itself suspend,
        // for example to build credentials.
        val cl: ClientAuthentication = tokenGenerationCallback(dataProvider)

        suspendCoroutine { continuation ->
            performTokenRequest(
                tokenRequest, cl,
                object : AuthorizationService.TokenResponseCallback {
                    override fun onTokenRequestCompleted(
                        response: TokenResponse?,
                        exception: AuthorizationException?
                    ) {
                     when {
                         exception != null -> continuation.resumeWithException(exception)
                         response != null -> continuation.resume(response)
                         else -> continuation.resumeWithException(Exception("No response"))
                     }
                    }
                }
            )
        }
    }
}
