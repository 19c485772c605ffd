/*
 * Stand-in for the verifiable-credential wallet SDK's HTTP service type (vc.wallet.sdk, not
 * served here). The app only names the type and its default implementation.
 */
package vc.wallet.sdk.core.http

interface HttpService
