/*
 * Checks SMARTHealthCardVerifier with a fixed keyset: the public half of one issuer key, mapped to
 * TestHealthCards.ISSUER. A card signed with that key verifies. A card whose signature comes from
 * another key fails with SignatureValidationFailed. A card whose kid is not in the keyset fails
 * with KeyMissing. Verification must never need noNetwork, whose every method throws.
 */
package org.bralaren.commonhealth.commontrust.verifiablecredentials.verifier

import android.app.Application
import com.nimbusds.jose.jwk.JWKSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.bralaren.android.common.http.HTTPService
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential
import org.bralaren.commonhealth.commontrust.verifiablecredentials.TestHealthCards
import org.bralaren.commonhealth.commontrust.verifiablecredentials.VerifiableCredentialException
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SMARTHealthCardVerifierTest {
    private val issuerKey = TestHealthCards.newIssuerKey()

    /** Every keyset comes from the static keysets below, so the network is never asked. */
    private val noNetwork = object : HTTPService {
        override suspend fun <T> getRaw(url: String, headers: Map<String, String>?, responseTransformation: (ByteArray) -> T): T = throw AssertionError(url)
        override suspend fun <T> postJson(url: String, json: String, headers: Map<String, String>?, responseTransformation: (String) -> T): T = throw AssertionError(url)
        override suspend fun <T> postJsonLogged(requestUrl: String, json: String, headers: Map<String, String>, responseTransformation: (String) -> T): T = throw AssertionError(requestUrl)
        override suspend fun <T> getString(url: String, headers: Map<String, String>?, responseTransformation: (String) -> T): T = throw AssertionError(url)
    }

    /**
     * The keyset holds only the public JWK. The verifier can check signatures with it but cannot
     * sign.
     */
    private val verifier = SMARTHealthCardVerifier(
        ioDispatcher = Dispatchers.IO,
        httpService = noNetwork,
        staticKeysets = mapOf(TestHealthCards.ISSUER to JWKSet(issuerKey.toPublicJWK()).toString()),
    )

    @Test
    fun aCardSignedByTheIssuerVerifies() = runBlocking {
        // Passing means verify returns without throwing.
        verifier.verify(SMARTHealthCardVerifiableCredential(TestHealthCards.signedCard(issuerKey)))
    }

    @Test
    fun aCardWhoseSignatureWasNotMadeWithTheIssuerKeyFails() = runBlocking {
        // A compact JWS splits into header, payload and signature.
        val genuine = TestHealthCards.signedCard(issuerKey).split(".")
        // The other card is signed with a new key, but its header is dropped. The forged token
        // keeps the genuine kid, so the key is found and only the signature check can fail.
        val otherSignature = TestHealthCards.signedCard(TestHealthCards.newIssuerKey()).split(".")[2]
        val forged = "${genuine[0]}.${genuine[1]}.$otherSignature"
        try {
            verifier.verify(SMARTHealthCardVerifiableCredential(forged))
            fail("a forged card verified")
        } catch (expected: VerifiableCredentialException.SignatureValidationFailed) {
        }
    }

    @Test
    fun aCardSignedWithAKeyTheIssuerDoesNotListFails() = runBlocking {
        try {
            // This card's kid is the new key's thumbprint, which the issuer's keyset lacks, so
            // verification stops before any signature check.
            verifier.verify(SMARTHealthCardVerifiableCredential(TestHealthCards.signedCard(TestHealthCards.newIssuerKey())))
            fail("a card of an unknown key verified")
        } catch (expected: VerifiableCredentialException.CannotPerformVerification.KeyMissing) {
        }
    }
}
