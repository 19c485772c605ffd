/*
 * Stand-in for the verifiable-credentials SDK's Self-Issued OpenID Provider service
 * (verifiable.credentials.sdk, not served by any registry). Only the members the app calls.
 */
package verifiable.credentials.sdk.services.siop.api

import org.bralaren.commonhealth.verifiablecredentials.did.models.DidDocument
import org.bralaren.commonhealth.verifiablecredentials.siop.models.SIOPRequest
import org.bralaren.commonhealth.verifiablecredentials.siop.models.SIOPResponse
import vc.wallet.sdk.core.oidc.client.ClientIdentifierFetcher
import vc.wallet.sdk.core.siop.crypto.Encrypter
import vc.wallet.sdk.core.siop.crypto.Signer
import vc.wallet.sdk.core.siop.crypto.Verifier

interface SiopService {
    /** Fetches the signed request object at requestUri and checks it with verifier when given. */
    suspend fun parseSiopRequest(requestUri: String, verifier: Verifier?): SIOPRequest

    /** Signs an id_token for the request with the DID's key and encrypts it when the request asks. */
    suspend fun createSiopResponse(
        request: SIOPRequest,
        didDocument: DidDocument,
        signer: Signer,
        encrypter: Encrypter
    ): SIOPResponse

    /** The response as one JWT signed with key. */
    suspend fun createSiopResponseJwt(response: SIOPResponse, key: SiopKey): String

    /** Posts the response (form_post) to the request's client_id. */
    suspend fun postSiopResponse(response: SIOPResponse, clientIdentifierFetcher: ClientIdentifierFetcher)
}
