/*
 * Round-trips NonceJWT through sign and verifyAndParse with Tink ECDSA keysets. A token checked
 * with its signer's public keyset gives back its nonce; one checked with another keyset's public
 * key raises InvalidJWTSignature.
 */
package org.bralaren.android.common.interapp

import android.app.Application
import com.google.crypto.tink.signature.SignatureConfig
import java.util.Date
import org.bralaren.android.common.interapp.nonce.NonceJWT
import org.bralaren.android.common.util.CryptoHelpers
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NonceJWTTest {

    /**
     * Tink's signature key managers must be registered before ECDSA keysets are generated or used,
     * so this runs ahead of each test.
     */
    @Before
    fun registerTink() {
        SignatureConfig.register()
    }

    @Test
    fun aSignedNonceVerifiesWithTheSignersPublicKey() {
        val keyset = CryptoHelpers.generateEcdsaKeysetHandle()
        // The expiry is a minute ahead, so the token is still valid when it is verified; both
        // identifiers are passed to sign and to verify in the same order.
        val jwt = NonceJWT("nonce-1").sign("org.example.phr", "org.example.client", Date(System.currentTimeMillis() + 60_000), keyset)

        val parsed = NonceJWT.verifyAndParse(jwt, "org.example.phr", "org.example.client", keyset.publicKeysetHandle)

        assertEquals("nonce-1", parsed.nonce)
    }

    @Test(expected = InterappException.InvalidJWTSignature::class)
    fun aNonceSignedWithAnotherKeyIsRejected() {
        // The names and expiry are the same as in the test above, so the mismatched keyset, a
        // second fresh one at verification, is the only reason for the rejection.
        val jwt = NonceJWT("nonce-1").sign(
            "org.example.phr", "org.example.client", Date(System.currentTimeMillis() + 60_000),
            CryptoHelpers.generateEcdsaKeysetHandle()
        )

        NonceJWT.verifyAndParse(jwt, "org.example.phr", "org.example.client",
            CryptoHelpers.generateEcdsaKeysetHandle().publicKeysetHandle)
    }
}
