/*
 * Stand-in for the verifiable-credential wallet SDK's key parsing error (vc.wallet.sdk, not
 * served here).
 */
package vc.wallet.sdk.core.oidc.client.errors

class KeyParsingException(message: String) : Exception(message)
