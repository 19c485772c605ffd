// Stand-in for the verifiable-credentials wallet SDK (vc.wallet.sdk.core), which is not published:
// thrown when a DID document's public key cannot be read.
package vc.wallet.sdk.core.oidc.client.errors

class KeyParsingException(message: String) : Exception(message)
