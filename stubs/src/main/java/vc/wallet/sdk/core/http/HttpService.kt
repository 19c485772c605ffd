// Stand-in for the verifiable-credentials wallet SDK (vc.wallet.sdk.core), which is not published:
// the HTTP service type ConnectDIDUseCase takes. The app calls no member of it.
package vc.wallet.sdk.core.http

interface HttpService
