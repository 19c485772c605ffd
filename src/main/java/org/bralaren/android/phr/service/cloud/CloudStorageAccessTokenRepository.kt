/*
 * Declares suspendable storage for cloud access tokens, with one token per user and partner pair,
 * plus a refresh operation for that pair. getTokens returns null when nothing is stored.
 */
package org.bralaren.android.phr.service.cloud

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.service.cloud.models.shared.CloudStorageAccessToken

interface CloudStorageAccessTokenRepository {
    suspend fun getTokens(
        userId: Identifier,
        partnerId: Identifier
    ): CloudStorageAccessToken?

    suspend fun deleteTokens(
        userId: Identifier,
        partnerId: Identifier
    )

    suspend fun saveTokens(
        userId: Identifier,
        partnerId: Identifier,
        token: CloudStorageAccessToken
    )

    suspend fun performRefresh(
        userId: Identifier,
        partnerId: Identifier
    )

}
