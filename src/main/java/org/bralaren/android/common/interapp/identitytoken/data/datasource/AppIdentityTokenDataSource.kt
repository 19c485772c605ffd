/*
 * Suspending contract returning the identity token for a given app identifier.
 */
package org.bralaren.android.common.interapp.identitytoken.data.datasource

import android.content.Context

interface AppIdentityTokenDataSource {
    suspend fun getAppIdentityToken(context: Context, appIdentifier: String): String
}
