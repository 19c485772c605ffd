/*
 * Suspending contract returning an identity token for an app identifier, without Context.
 */
package org.bralaren.android.common.interapp.identitytoken.data.datasource

interface MyIdentityTokenDataSource {
    suspend fun getMyIdentityToken(appIdentifier: String): String
}
