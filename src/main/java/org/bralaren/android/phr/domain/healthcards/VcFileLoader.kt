/*
 * Reads a credential file from a content Uri into a buffer, deserializes it with Moshi into a
 * VerifiableCredentialFile, and returns the parsed JWS credentials whose signatures check out. For
 * each credential, the key ID in the header leads to a DID document from DIDRepository, then to
 * the matching public JWK. Only EC keys are accepted. A credential is returned only if its "iss"
 * claim names the same DID that holds the key.
 */
package org.bralaren.android.phr.domain.healthcards

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jose.jwk.JWK
import com.squareup.moshi.Moshi
import org.bralaren.android.phr.data.did.DIDRepository
import org.bralaren.commonhealth.verifiablecredentials.did.models.DIDPublicKeyDocument
import org.bralaren.commonhealth.verifiablecredentials.healthwallet.VerifiableCredentialFile

class VcFileLoader(private val didRepository: DIDRepository) {

    suspend fun loadCredentials(context: Context, uri: Uri): List<JWSObject> = withContext(Dispatchers.IO) {
        // Copy the file contents into a buffer the JSON adapter can read from
        val reader = okio.Buffer()
        // openInputStream can return null, which falls through to the throw; use closes the stream
        // once its bytes are copied.
        context.contentResolver.openInputStream(uri)?.use {
            reader.readFrom(it)
        } ?: throw Exception("Unable to open file $uri")

        val moshi = Moshi.Builder()
        val file = moshi.build().adapter(VerifiableCredentialFile::class.java)
            .fromJson(reader) ?: throw Exception("Unable to deserialize VC file")
        // Credentials that fail verification are skipped
        return@withContext file.verifiableCredential.mapNotNull { runCatching { verifyJwt(it) }.getOrNull() }
    }

    private suspend fun fetchDidDocument(did: String): DIDPublicKeyDocument {
        return didRepository.resolveDocument(did)
    }

    private suspend fun resolveKey(keyId: String): JWK {
        // The key ID is split at "#": "did:x:abc#key-1" gives did "did:x:abc" and keyName "key-1".
        // Without a "#", strings[1] throws, and loadCredentials then skips the credential.
        val strings = keyId.split("#")
        val did = strings[0]
        val keyName = strings[1]
        val document = fetchDidDocument(did)
        // Keys in the DID document are matched by their relative form, so keyName "key-1" matches
        // id "#key-1".
        val jwk = document.publicKey.find {
            it.id == "#$keyName"
        }?.publicKeyJwk ?: throw vc.wallet.sdk.core.oidc.client.errors.KeyParsingException("Cannot deserialize public key")
        return JWK.parse(net.minidev.json.JSONObject(jwk))
    }

    private suspend fun verifyJwt(jwt: String): JWSObject {
        val parsedJWT = JWSObject.parse(jwt)
        val header = parsedJWT.header
        val signingKid = header.keyID
        val key = resolveKey(signingKid)
        // Only EC keys are accepted; any other JWK type fails verification.
        if (key is ECKey) {
            if (!parsedJWT.verify(com.nimbusds.jose.crypto.ECDSAVerifier(key.toECPublicKey()))) {
                throw vc.wallet.sdk.core.oidc.client.errors.VerificationException("The SIOP request signature is invalid")
            }
        } else {
            throw vc.wallet.sdk.core.oidc.client.errors.VerificationException("Invalid key type")
        }
        // The issuer is checked only after the signature has verified.
        parsedJWT.requireIssuerIsSigner()
        return parsedJWT
    }
}

/**
 * Throws unless the issuer named in the payload is the DID that holds the signing key, both
 * without their "?" query, as the issuer is stored (InsertVCsUseCase.stripQuery).
 */
internal fun JWSObject.requireIssuerIsSigner() {
    // With key ID "did:x:abc?v=1#key-1", the signer becomes "did:x:abc". An "iss" of
    // "did:x:abc?v=2" also reduces to "did:x:abc" and passes. A missing or non-string "iss" yields
    // null and throws.
    val signerDid = header.keyID.split("#")[0].split("?")[0]
    if ((payload.toJSONObject()?.get("iss") as? String)?.split("?")?.get(0) != signerDid) {
        throw vc.wallet.sdk.core.oidc.client.errors.VerificationException("Issuer does not match signing key")
    }
}
