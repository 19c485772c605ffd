package org.bralaren.android.common.interapp.identitytoken.data.repository

import android.content.Context

/**
 * Source of identity tokens, both this app's own and other apps'.
 */
interface IdentityTokenRepository {

    /**
     * Generates (if necessary) and returns my identity token to share with my apps
     */
    suspend fun getMyIdentityToken(): String

    /**
     * Retrieves the identity token for the specified app
     */
    suspend fun getAppIdentityToken(context: Context, appId: String): String
}
