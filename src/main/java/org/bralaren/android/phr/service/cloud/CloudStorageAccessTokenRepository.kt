/*
 * Declares suspendable storage for cloud access tokens, with one token per user and partner pair,
 * plus a refresh operation for that pair. getTokens returns null when nothing is stored.
 */
package org.bralaren.android.phr.service.cloud

import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.cloudsharing.models.CloudSharingPartner
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.service.cloud.models.shared.CloudStorageAccessToken

interface CloudStorageAccessTokenRepository {
    suspend fun getTokens(
        userId: Identifier<User>,
        partnerId: Identifier<CloudSharingPartner>
    ): CloudStorageAccessToken?

    suspend fun deleteTokens(
        userId: Identifier<User>,
        partnerId: Identifier<CloudSharingPartner>
    )

    suspend fun saveTokens(
        userId: Identifier<User>,
        partnerId: Identifier<CloudSharingPartner>,
        token: CloudStorageAccessToken
    )

    suspend fun performRefresh(
        userId: Identifier<User>,
        partnerId: Identifier<CloudSharingPartner>
    )

}
