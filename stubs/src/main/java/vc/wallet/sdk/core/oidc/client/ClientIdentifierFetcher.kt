// Stand-in for the verifiable-credentials wallet SDK (vc.wallet.sdk.core), which is not published:
// the callback that supplies the client identifiers sent with a SIOP response.
package vc.wallet.sdk.core.oidc.client

interface ClientIdentifierFetcher {
    suspend fun fetch(): Pair<String, String>
}
