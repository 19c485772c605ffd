/*
 * Stand-in for the verifiable-credential wallet SDK's default HTTP service (vc.wallet.sdk, not
 * served here). The app only constructs it as a default argument.
 */
package vc.wallet.sdk.core.http

class DefaultHttpService : HttpService
