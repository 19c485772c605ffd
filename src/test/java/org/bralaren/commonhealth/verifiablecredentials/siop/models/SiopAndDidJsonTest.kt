/*
 * Round-trips two Moshi models. SIOPRequest is read from a template with and without its nonce.
 * DIDUpdate is written to its exact JSON form and then read back.
 */
package org.bralaren.commonhealth.verifiablecredentials.siop.models

import android.app.Application
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.bralaren.commonhealth.verifiablecredentials.did.models.DIDPatch
import org.bralaren.commonhealth.verifiablecredentials.did.models.DIDPublicKey
import org.bralaren.commonhealth.verifiablecredentials.did.models.DIDUpdate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The JSON forms of SIOP requests and of the DID update a new DID carries in its long form. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SiopAndDidJsonTest {
    private val moshi = Moshi.Builder().build()

    @Test
    fun siopRequestsReadTheirOptionalPartsAsNullAndRefuseAMissingNonceAndDidUpdatesKeepTheirKeys() {
        // NONCE marks where the nonce field goes. It is replaced either with the field and its
        // trailing comma or with nothing, so both texts stay valid JSON.
        val request = """{"iss":"did:web:issuer","response_type":"id_token","client_id":"https://issuer/siop","scope":"openid did_authn",
            "response_mode":"form_post","response_context":"wallet",NONCE"registration":{"id_token_signed_response_alg":"ES256K","client_uri":"https://issuer"}}"""
        val adapter = moshi.adapter(SIOPRequest::class.java)

        val read = adapter.fromJson(request.replace("NONCE", """"nonce":"n-1","""))!!
        assertEquals("https://issuer/siop" to "n-1", read.clientId to read.nonce)
        // The elvis chain gives null only if state, claims and the registration's
        // encrypted-response algorithm are all null. The request sets none of them.
        assertNull(read.state ?: read.claims ?: read.registration.idTokenEncryptedResponseAlgorithm)
        // Without a nonce the read throws, so nonce is required while the fields above are
        // optional.
        assertThrows(JsonDataException::class.java) { adapter.fromJson(request.replace("NONCE", "")) }

        val update = DIDUpdate("commit-1", listOf(DIDPatch("add-public-keys", listOf(DIDPublicKey("signing-key-1", listOf("auth"), "JsonWebKey2020", mapOf("kty" to "EC"))))))
        val json = moshi.adapter(DIDUpdate::class.java).toJson(update)
        // The expected text fixes both the JSON names and the field order. For example, the key's
        // second argument is written as "purpose" and its map as "jwk".
        assertEquals("""{"update_commitment":"commit-1","patches":[{"action":"add-public-keys","public_keys":[{"id":"signing-key-1","purpose":["auth"],"type":"JsonWebKey2020","jwk":{"kty":"EC"}}]}]}""", json)
        // Reading the written JSON gives back an update equal to the one written.
        assertEquals(update, moshi.adapter(DIDUpdate::class.java).fromJson(json))
    }
}
