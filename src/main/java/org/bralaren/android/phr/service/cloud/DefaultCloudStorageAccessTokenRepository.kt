/*
 * Stores cloud access tokens as JSON bytes in a key-value store, under one key per user and
 * partner. getTokens, saveTokens and deleteTokens read, write and remove that key. performRefresh
 * reads the current token through getTokens and posts its refresh token to the service. It then
 * writes the decoded response over the same key, so later getTokens calls return the new token.
 */
package org.bralaren.android.phr.service.cloud

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import org.bralaren.android.common.http.HTTPService
import org.bralaren.android.common.keyvaluestore.KeyValueStore
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner
import org.bralaren.android.phr.service.cloud.models.CloudStorageServiceHTTPConfiguration
import org.bralaren.android.phr.service.cloud.models.CloudStorageServiceStaticClientCredentials
import org.bralaren.android.phr.service.cloud.models.shared.CloudStorageAccessToken

class DefaultCloudStorageAccessTokenRepository(
    private val httpService: HTTPService,
    private val keyValueStore: KeyValueStore,
    private val httpConfiguration: CloudStorageServiceHTTPConfiguration,
    private val clientCredentials: CloudStorageServiceStaticClientCredentials,
) : CloudStorageAccessTokenRepository {


    /**
     * The URL is built once, on first use, from the configured base URI. appendEncodedPath adds
     * the segments without encoding their slashes.
     */
    private val refreshUrl: String by lazy {
        httpConfiguration.buildUri().buildUpon().appendEncodedPath("api/v1/users/authorization/refresh").build().toString()
    }

    /**
     * For example, identifiers that print as u1 and p2 give the key "u1.p2.token".
     */
    private fun tokenKey(userId: Identifier<User>, partnerId: Identifier<CloudSharingPartner>): String {
        return "${userId}.${partnerId}.token"
    }

    override suspend fun getTokens(
        userId: Identifier<User>,
        partnerId: Identifier<CloudSharingPartner>
    ): CloudStorageAccessToken? {

        // Returns null when the key is absent. Otherwise the stored bytes are decoded as JSON, and
        // a malformed value makes decodeFromString throw.
        return keyValueStore.get(tokenKey(userId, partnerId))?.let {
            return Json.decodeFromString<CloudStorageAccessToken?>(String(it))
        }

    }

    override suspend fun deleteTokens(
        userId: Identifier<User>,
        partnerId: Identifier<CloudSharingPartner>
    ) {
        keyValueStore.delete(tokenKey(userId = userId, partnerId = partnerId))
    }

    override suspend fun saveTokens(
        userId: Identifier<User>,
        partnerId: Identifier<CloudSharingPartner>,
        token: CloudStorageAccessToken
    ) {
        keyValueStore.set(
            tokenKey(userId = userId, partnerId = partnerId),
            Json.encodeToString(token).toByteArray()
        )
    }

    override suspend fun performRefresh(
        userId: Identifier<User>,
        partnerId: Identifier<CloudSharingPartner>
    ) {
        // Without a stored token there is no refresh token to send, so this throws
        // IllegalStateException before any request is made.
        val token = getTokens(
            userId = userId,
            partnerId = partnerId
        ) ?: throw IllegalStateException("Must have refresh token to perform token refresh")

        val tokenKey = tokenKey(userId, partnerId)
        // Produces a body like {"refresh_token":"<stored value>"}.
        val body =
            Json.encodeToString(
                JsonObject(mapOf("refresh_token" to JsonPrimitive(token.refreshToken)))
            )

        // The response is parsed into a token, re-encoded and written over the old one. If the
        // request or the parsing throws, put is never reached and the old token stays stored.
        keyValueStore.set(
            tokenKey,
            Json.encodeToString(
                httpService.postJson(refreshUrl, body, clientCredentials.headers()) { responseBody ->
                    Json.decodeFromString<CloudStorageAccessToken>(responseBody)
                }).toByteArray()
        )

    }

    companion object

}
