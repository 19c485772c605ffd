/*
 * Asks the auth state holder for a fresh access token and returns it as a string. The dispatcher
 * is handed through to the holder. Some AuthorizationException failures are turned into
 * FHIRFetchException.FreshTokenMissing, so callers can handle a missing token as a fetch error.
 */
package org.bralaren.android.phr.data.fhir.fetch.query.util

import kotlinx.coroutines.CoroutineDispatcher

import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService

import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.fetch.AuthStateHolder
import org.bralaren.android.phr.data.fhir.fetch.FHIRFetchException

import timber.log.Timber

internal object FhirTokenUtil {
    internal suspend fun getFreshAccessToken(
        authStateHolder: AuthStateHolder,
        authService: AuthorizationService,
        dataProvider: DataProvider,
        ioDispatcher: CoroutineDispatcher
    ): String {
        return try {
            // The call suspends until the holder yields a token or throws.
            authStateHolder.freshAccessTokenForRequest(authService, dataProvider, ioDispatcher)
        } catch(e: Throwable) {
            // An `AuthorizationException` whose `type` is 1 or 2 becomes FreshTokenMissing, carrying `errorDescription` or a default
            // message. Any other `AuthorizationException` is logged and rethrown unchanged. Other throwables propagate
            // without logging.
            when(e) {
                is AuthorizationException -> {
                    // Both branches log the same message with the type. They differ only in what
                    // they throw.
                    if((e.type == 2) || (e.type == 1)) {
                        Timber.e(e, "Fetching access token failed ${e.type}")
                        throw FHIRFetchException.FreshTokenMissing(e.errorDescription ?: "Fetching access token failed")
                    } else {
                        Timber.e(e, "Fetching access token failed ${e.type}")
                        throw e
                    }
                }
                else -> throw e
            }
        }
    }
}
