/*
 * The cloud storage service's static client credentials. They identify the app itself, not a
 * user, and go out as request headers on the calls that need no user token: partner lookup,
 * registration, deeplink validation and token refresh.
 */
package org.bralaren.android.phr.service.cloud.models

data class CloudStorageServiceStaticClientCredentials(
    private val clientId: String,
    private val clientSecret: String
) {
    fun headers(): Map<String, String> = mapOf(
        "client_id" to clientId,
        "client_secret" to clientSecret
    )
}
