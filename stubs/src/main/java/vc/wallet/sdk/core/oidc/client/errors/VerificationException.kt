// Stand-in for the verifiable-credentials wallet SDK (vc.wallet.sdk.core), which is not published:
// thrown when a signed request or credential fails verification.
package vc.wallet.sdk.core.oidc.client.errors

class VerificationException(message: String) : Exception(message)
