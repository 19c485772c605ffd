/*
 * Declares DID operations for a user: creating and storing a DID, observing it as a DidDocument,
 * resolving public key documents, signing JWTs and handling the SIOP exchange. The crypto roles
 * are passed in on each call as Signer, Encrypter, Verifier and SiopKey parameters.
 */
package org.bralaren.android.phr.data.did

import android.net.Uri
import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.SignedJWT
import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.commonhealth.verifiablecredentials.did.models.DIDPublicKeyDocument
import org.bralaren.commonhealth.verifiablecredentials.did.models.DidDocument
import org.bralaren.commonhealth.verifiablecredentials.siop.models.SIOPRequest
import org.bralaren.commonhealth.verifiablecredentials.siop.models.SIOPResponse
import vc.wallet.sdk.core.oidc.client.ClientIdentifierFetcher
import vc.wallet.sdk.core.siop.crypto.Encrypter
import vc.wallet.sdk.core.siop.crypto.Signer
import vc.wallet.sdk.core.siop.crypto.Verifier
import verifiable.credentials.sdk.services.siop.api.SiopKey

interface DIDRepository {
    suspend fun createSiopResponse(
        request: SIOPRequest,
        document: DidDocument,
        contextDidKeyResolver: Signer,
        didAuthenticator: Encrypter
    ): SIOPResponse

    /**
     * This takes the SIOPResponse built by createSiopResponse, so that call has to come first.
     */
    suspend fun createSiopResponseJwt(
        siopResponse: SIOPResponse,
        signingKey: SiopKey
    ): String

    /**
     * The Verifier is nullable, so callers may parse a request without one.
     */
    suspend fun parseSiopRequest(siopRequestUri: Uri, didDocumentLoader: Verifier?): SIOPRequest

    suspend fun postSiopResponse(siopResponse: SIOPResponse, clientIdentifierFetcher: ClientIdentifierFetcher)

    fun observeDID(userIdentifier: Identifier<User>): Flow<DidDocument?>

    suspend fun resolveDocument(did: String): DIDPublicKeyDocument
    suspend fun signJwt(
        didDocument: DidDocument,
        claims: JWTClaimsSet,
        algorithm: String
    ): SignedJWT
    /**
     * Makes and stores a new DID for the user, keyed by user identifier as observeDID is.
     */
    suspend fun createDID(identifier: Identifier<User>)
}
