/*
 * Stand-in for the verifiable-credential wallet SDK's signature verification error
 * (vc.wallet.sdk, not served here).
 */
package vc.wallet.sdk.core.oidc.client.errors

class VerificationException(message: String) : Exception(message)
