/*
 * Manages a user's DID and the SIOP exchange built on it. createDID asks the resolver for a new
 * DID and its five keys and stores them as a CHDID through the data source. observeDID and signJwt
 * later read that stored record back: the first exposes only the identifiers, and the second uses
 * the private signing key. The SIOP methods pass through to SiopService, and only some of them
 * move the work onto ioDispatcher.
 */
package org.bralaren.android.phr.data.did

import android.net.Uri
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.crypto.ECDSASigner
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.SignedJWT
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.commonhealth.verifiablecredentials.did.models.DidDocument
import org.bralaren.commonhealth.verifiablecredentials.did.models.DIDPublicKeyDocument
import org.bralaren.commonhealth.verifiablecredentials.siop.models.SIOPRequest
import org.bralaren.commonhealth.verifiablecredentials.siop.models.SIOPResponse
import app.did.DidResolver
import vc.wallet.sdk.core.oidc.client.ClientIdentifierFetcher
import vc.wallet.sdk.core.siop.crypto.Encrypter
import vc.wallet.sdk.core.siop.crypto.Signer
import vc.wallet.sdk.core.siop.crypto.Verifier
import verifiable.credentials.sdk.services.siop.api.SiopKey
import verifiable.credentials.sdk.services.siop.api.SiopService

/**
 * DIDRepository backed by a DIDDataSource, a DID service and a SIOP service.
 */
class DefaultDIDRepository(
    private val didDataSource: DIDDataSource,
    private val didService: DidResolver,
    private val siopService: SiopService,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val computeDispatcher: CoroutineDispatcher = Dispatchers.Default
) : DIDRepository {
    /**
     * A null record from the data source maps to a null document, so observers can tell that no
     * DID exists yet.
     */
    override fun observeDID(userIdentifier: Identifier<User>): Flow<DidDocument?> =
        didDataSource.observeByUserIdentifier(userIdentifier).map { chdid ->
            chdid?.let { DidDocument(chdid.shortIdentifier, chdid.longIdentifier) }
        }

    override suspend fun createDID(userIdentifier: Identifier<User>) {
        // Key generation runs on computeDispatcher, and the insert inside then moves to
        // ioDispatcher through the data source.
        withContext(computeDispatcher) {
            // Generate the DID with its keys and store it for the user
            val chdid = didService.resolveDid(
                "signing-key-1",
                "ec-encryption-key-1",
                "rsa-encryption-key-1"
            ).let {
                // Every key is converted with CHDIDKey.fromDidKey, so signJwt can later read
                // signingKey.keyJSON and signingKey.name from the stored record.
                CHDID(
                    shortIdentifier = it.identifiers.shortIdentifier,
                    longIdentifier = it.identifiers.longIdentifier,
                    userIdentifier = userIdentifier,
                    ecEncryptionKey = CHDIDKey.fromDidKey(it.ecEncryptionKey),
                    rsaEncryptionKey = CHDIDKey.fromDidKey(it.rsaEncryptionKey),
                    signingKey = CHDIDKey.fromDidKey(it.signingKey),
                    updateKey = CHDIDKey.fromDidKey(it.updateKey),
                    recoveryKey = CHDIDKey.fromDidKey(it.recoveryKey)
                )
            }

            didDataSource.insert(chdid)
        }
    }

    override suspend fun resolveDocument(did: String): DIDPublicKeyDocument {
        return withContext(ioDispatcher) {
            // The block returns either the document itself or the suspension marker; with the
            // marker, this call waits until the resolver resumes the continuation.
            suspendCoroutineUninterceptedOrReturn<DIDPublicKeyDocument> { continuation ->
                didService.fetchPublicKeyDocument(did, continuation)
            }
        }
    }

    override suspend fun parseSiopRequest(
        requestUri: Uri,
        didDocumentLoader: Verifier?
    ): SIOPRequest {
        return withContext(ioDispatcher) {
            siopService.parseSiopRequest(requestUri.toString(), didDocumentLoader)
        }
    }

    override suspend fun createSiopResponse(
        request: SIOPRequest,
        didDocument: DidDocument,
        didKeyResolver: Signer,
        didAuthenticator: Encrypter
    ): SIOPResponse {
        // No withContext is used here or in createSiopResponseJwt, so both run on the caller's
        // dispatcher.
        return siopService.createSiopResponse(
            request,
            didDocument,
            didKeyResolver,
            didAuthenticator
        )
    }

    /**
     * The result type is whatever siopService.postSiopResponse returns, delivered after the call
     * on ioDispatcher.
     */
    override suspend fun postSiopResponse(
        siopResponse: SIOPResponse,
        clientIdentifierFetcher: ClientIdentifierFetcher
    ) = withContext(ioDispatcher) {
        siopService.postSiopResponse(siopResponse, clientIdentifierFetcher)
    }

    override suspend fun createSiopResponseJwt(
        response: SIOPResponse,
        key: SiopKey
    ): String =
        siopService.createSiopResponseJwt(response, key)

    override suspend fun signJwt(
        didDocument: DidDocument,
        key: JWTClaimsSet,
        algorithm: String
    ): SignedJWT {
        // Only the exact, case-sensitive string "ES256K" passes this check; for example, "ES256"
        // throws before any database lookup happens.
        if (algorithm != "ES256K") {
            throw Exception("Signing algo $algorithm is not supported")
        }
        // The document's shortIdentifier is the lookup key, so signing works only for a DID that
        // createDID stored on this device.
        val chdid = didDataSource.findByShortIdentifier(didDocument.shortIdentifier)
            ?: throw Exception("Can't find DID")
        // The stored key JSON is parsed into an ECKey, and that key object signs the token below.
        val header = ECKey.parse(chdid.signingKey.keyJSON)
        // If longIdentifier is "did:x:abc" and the key name is "signing-key-1", the key ID becomes
        // "did:x:abc#signing-key-1".
        val payload = JWSHeader.Builder(JWSAlgorithm.ES256K)
            .keyID("${didDocument.longIdentifier}#${chdid.signingKey.name}")
            .build()
        // The claims passed in as key become the JWT payload, and sign() fills in the signature on
        // this same object before it is returned.
        val jwtObj = SignedJWT(payload, key)
        jwtObj.sign(ECDSASigner(header))
        return jwtObj
    }

    companion object
}
