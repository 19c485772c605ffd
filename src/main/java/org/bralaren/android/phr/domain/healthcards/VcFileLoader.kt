package org.bralaren.android.phr.domain.healthcards

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import o1.e.a.q
import o1.f.a.u
import org.bralaren.android.phr.data.did.DIDRepository
import org.bralaren.commonhealth.verifiablecredentials.did.models.DIDPublicKeyDocument
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.VerifiableCredentialFile

class VcFileLoader(private val didRepository: DIDRepository) {

    /**
     * Runs on the IO dispatcher and returns only the credentials that verify, so the list is empty
     * when none pass.
     */
    suspend fun loadCredentials(context: Context, uri: Uri): List<q> = withContext(Dispatchers.IO) {
        // Copy the file contents into a buffer the JSON adapter can read from
        val reader = s1.c()
        context.contentResolver.openInputStream(uri)?.let {
            reader.T(it)
        } ?: throw Exception("Unable to open file $uri")

        val moshi = u.a()
        val file = moshi.d().c(VerifiableCredentialFile::class.java)
            .c(reader) ?: throw Exception("Unable to deserialize VC file")
        // Credentials that fail verification are skipped
        return@withContext file.verifiableCredential.mapNotNull { runCatching { verifyJwt(it) }.getOrNull() }
    }

    private suspend fun fetchDidDocument(did: String): DIDPublicKeyDocument {
        return didRepository.resolveDocument(did)
    }

    private suspend fun resolveKey(keyId: String): o1.e.a.a0.d {
        // The key id must contain "#": "did:x:y#key1" gives DID "did:x:y" and key name "key1".
        // Without "#", strings[1] throws and the credential is skipped.
        val strings = keyId.split("#")
        val did = strings[0]
        val keyName = strings[1]
        val document = fetchDidDocument(did)
        val jwk = document.publicKey.find {
            // Public key entries are matched by id with the leading "#", e.g. "#key1".
            it.id == "#$keyName"
        }?.publicKeyJwk ?: throw t1.f.b.a.d.a.d.a("Cannot deserialize public key")
        return o1.e.a.a0.d.c(q1.a.b.d(jwk))
    }

    private suspend fun verifyJwt(jwt: String): q {
        val parsedJWT = q.n(jwt)
        val header = parsedJWT.j()
        val signingKid = header.k()
        val key = resolveKey(signingKid)
        // Only keys of this one type are used to check the signature. Any other key type is
        // rejected.
        if (key is o1.e.a.a0.b) {
            if (!parsedJWT.r(o1.e.a.y.c(key.d()))) {
                throw t1.f.b.a.d.a.d.c("The SIOP request signature is invalid")
            }
        } else {
            throw t1.f.b.a.d.a.d.c("Invalid key type")
        }
        return parsedJWT
    }
}
