// Stand-in for the verifiable-credentials wallet SDK (vc.wallet.sdk.core), which is not published:
// the default HTTP service ConnectDIDUseCase is built with. The app calls no member of it.
package vc.wallet.sdk.core.http

class DefaultHttpService : HttpService
