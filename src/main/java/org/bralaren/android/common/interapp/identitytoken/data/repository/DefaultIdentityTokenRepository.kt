/*
 * Supplies JWT identity tokens, both this app's own and those of other apps, through an in-memory
 * cache keyed by app id. This app's own token is stored under myAppId. Each getter first reuses a
 * cached entry that passes the expiry check; otherwise it fetches from its data source and stores
 * the result, overwriting any older entry for that key. Checking a cached token throws if the JWT
 * cannot be parsed or lacks an expiration claim.
 */
package org.bralaren.android.common.interapp.identitytoken.data.repository

import android.content.Context
import com.nimbusds.jwt.SignedJWT
import java.util.Date
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.identitytoken.data.datasource.AppIdentityTokenDataSource
import org.bralaren.android.common.interapp.identitytoken.data.datasource.MyIdentityTokenDataSource
import org.bralaren.android.common.interapp.keystore.MasterKeyProvider
import org.bralaren.android.common.util.CryptoHelpers

class DefaultIdentityTokenRepository(
    private val myAppId: String,
    private val myIdentityTokenDataSource: MyIdentityTokenDataSource,
    private val appIdentityTokenDataSource: AppIdentityTokenDataSource,
    private val masterKeyProvider: MasterKeyProvider
) : IdentityTokenRepository {

    /**
     * A new map replaces this one on every write rather than being mutated in place. Entries are
     * never removed, so a stale token stays until the next fetch for its key overwrites it.
     */
    private var tokenCache: Map<String, String> = emptyMap()

    private fun getCachedToken(key: String): String? {
        return tokenCache[key]
    }

    private fun isTokenValid(identityToken: String): Boolean {
        // 5 * 60 * 1000 = 300000 ms, which is five minutes.
        val takenExpiryPaddingMs = 5 * 60 * 1000
        val token = SignedJWT.parse(identityToken)
        val expirationTime = token.jwtClaimsSet.expirationTime
            ?: throw InterappException.InvalidJWTClaim("Identity tokens require an expiration")

        // The padding is added to the expiry, so a token expiring at 12:00:00 still counts as
        // valid until 12:05:00 by the device clock.
        return Date(expirationTime.time + takenExpiryPaddingMs).after(Date())
    }

    private fun cacheToken(key: String, token: String) {
        tokenCache = tokenCache + (key to token)
    }

    override suspend fun getAppIdentityToken(context: Context, appId: String): String {
        val cachedToken = getCachedToken(appId)
        if (cachedToken != null && isTokenValid(cachedToken)) return cachedToken

        // This branch runs on a cache miss or on a token outside the window, and the fresh token
        // replaces the old entry.
        return appIdentityTokenDataSource
            .getAppIdentityToken(context, appId)
            .also { cacheToken(appId, it) }
    }

    override suspend fun getMyIdentityToken(): String {
        getCachedToken(myAppId)?.let { cachedToken ->
            if (isTokenValid(cachedToken)) return cachedToken
        }

        // The public half of the master keyset is serialized only on a cache miss, never when a
        // valid cached token is returned; serializing writes no secret key material.
        val keysetHandle = masterKeyProvider.getPrivateKeysetHandle()
        val serializedKeyset = CryptoHelpers.serializeKeysetHandleToString(keysetHandle.publicKeysetHandle)
        return myIdentityTokenDataSource
            .getMyIdentityToken(serializedKeyset)
            .also { cacheToken(myAppId, it) }
    }
}
