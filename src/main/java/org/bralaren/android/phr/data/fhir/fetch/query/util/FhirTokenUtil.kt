package org.bralaren.android.phr.data.fhir.fetch.query.util

import kotlinx.coroutines.CoroutineDispatcher

import net.openid.appauth.e
import net.openid.appauth.h

import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.fetch.AuthStateHolder
import org.bralaren.android.phr.data.fhir.fetch.FHIRFetchException

import u1.a.a

internal object FhirTokenUtil {
    internal suspend fun getFreshAccessToken(
        authStateHolder: AuthStateHolder,
        authService: h,
        dataProvider: DataProvider,
        ioDispatcher: CoroutineDispatcher
    ): String {
        return try {
            authStateHolder.getAccessToken(authService, dataProvider, ioDispatcher)
        } catch(e: Throwable) {
            // An `e` whose `h` is 1 or 2 becomes FreshTokenMissing, carrying `k` or a default
            // message. Any other `e` is logged and rethrown unchanged. Other throwables propagate
            // without logging.
            when(e) {
                is e -> {
                    if((e.h == 2) || (e.h == 1)) {
                        a.c(e, "Fetching access token failed ${e.h}")
                        throw FHIRFetchException.FreshTokenMissing(e.k ?: "Fetching access token failed")
                    } else {
                        a.c(e, "Fetching access token failed ${e.h}")
                        throw e
                    }
                }
                else -> throw e
            }
        }
    }
}
