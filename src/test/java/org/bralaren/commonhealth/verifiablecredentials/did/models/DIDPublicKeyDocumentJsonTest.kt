/*
 * Reads DID documents with a plain Moshi adapter for DIDPublicKeyDocument. A resolved document
 * yields its keys in order, with id, type and JWK fields. A key that omits type is refused.
 */
package org.bralaren.commonhealth.verifiablecredentials.did.models

import android.app.Application
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DIDPublicKeyDocumentJsonTest {
    /**
     * A Moshi with no adapters registered beyond its built-ins.
     */
    private val adapter = Moshi.Builder().build().adapter(DIDPublicKeyDocument::class.java)

    @Test
    fun aResolvedDIDDocumentIsReadWithItsKeys() {
        // The two keys differ in their optional parts. The first has usage and no controller, the
        // second has a controller and no usage.
        val document = adapter.fromJson(
            """{"@context":"https://w3id.org/did/v1","publicKey":[
              {"id":"#signing-key-1","usage":["signing"],"type":"EcdsaSecp256k1VerificationKey2019",
               "publicKeyJwk":{"kty":"EC","crv":"secp256k1","x":"abc","y":"def"}},
              {"id":"#encryption-key-1","controller":"did:ion:x","type":"JsonWebKey2020",
               "publicKeyJwk":{"kty":"EC","crv":"P-256","x":"ghi","y":"jkl"}}]}"""
        )!!

        assertEquals(listOf("#signing-key-1", "#encryption-key-1"), document.publicKey.map { it.id })
        assertEquals("JsonWebKey2020", document.publicKey[1].type)
        assertEquals("P-256", document.publicKey[1].publicKeyJwk["crv"])
        // A key without usage reads it as null rather than an empty list.
        assertNull(document.publicKey[1].usage)
    }

    /**
     * type is required. A key without it makes fromJson throw JsonDataException rather than return
     * a key with a null type.
     */
    @Test(expected = JsonDataException::class)
    fun aKeyWithoutItsTypeIsRejected() {
        adapter.fromJson("""{"publicKey":[{"id":"#k","publicKeyJwk":{"kty":"EC"}}]}""")
    }
}
