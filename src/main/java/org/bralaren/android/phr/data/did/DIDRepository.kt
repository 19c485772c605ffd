package org.bralaren.android.phr.data.did

import android.net.Uri
import kotlinx.coroutines.flow.Flow
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.commonhealth.verifiablecredentials.did.models.DIDPublicKeyDocument
import org.bralaren.commonhealth.verifiablecredentials.did.models.DidDocument
import org.bralaren.commonhealth.verifiablecredentials.siop.models.SIOPRequest
import org.bralaren.commonhealth.verifiablecredentials.siop.models.SIOPResponse

/**
 * The suspending members work asynchronously, while observeDID returns a Flow without suspending.
 */
interface DIDRepository {
    suspend fun createSiopResponse(
        request: SIOPRequest,
        document: DidDocument,
        contextDidKeyResolver: t1.f.b.a.b.a.d,
        didAuthenticator: t1.f.b.a.b.a.c
    ): SIOPResponse

    /**
     * This takes an already built SIOPResponse, so createSiopResponse comes first when both are
     * needed.
     */
    suspend fun createSiopResponseJwt(
        siopResponse: SIOPResponse,
        signingKey: t1.f.b.a.d.a.a
    ): String

    suspend fun parseSiopRequest(siopRequestUri: Uri, didDocumentLoader: t1.f.b.a.b.a.e?): SIOPRequest

    fun observeDID(userIdentifier: Identifier<User>): Flow<DidDocument?>

    suspend fun resolveDocument(did: String): DIDPublicKeyDocument
    suspend fun createDIDDocument(
        didDocument: DidDocument,
        jwsKey: o1.e.b.a,
        userHandle: String
    ): o1.e.b.b
    /**
     * Keyed by user identifier rather than by a DID string, matching observeDID.
     */
    suspend fun deleteDID(identifier: Identifier<User>)
}
