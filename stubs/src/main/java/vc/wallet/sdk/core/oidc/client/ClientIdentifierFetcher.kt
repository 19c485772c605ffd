/*
 * Stand-in for the verifiable-credential wallet SDK's client identifier callback (vc.wallet.sdk,
 * not served here): the app implements it to hand over the OIDC client's identifier pair.
 */
package vc.wallet.sdk.core.oidc.client

interface ClientIdentifierFetcher {
    suspend fun fetch(): Pair<String, String>
}
