/*
 * Builds a code challenge as the URL-safe Base64 of the SHA-256 digest of the verifier's ASCII
 * bytes, and checks a verifier against a given challenge.
 */
package org.bralaren.android.common.util

import com.google.crypto.tink.subtle.Base64

object CodeChallenge {

    class CodeChallengeFailed : Exception();

    fun computeChallenge(codeVerifier: String) : String {
        return Base64.urlSafeEncode(
                CryptoHelpers.sha256(
                    codeVerifier.toByteArray(Charsets.US_ASCII)
            )
        )
    }

    @Throws(CodeChallengeFailed::class)
    fun verify(codeVerifier: String, codeChallenge: String) {
        val computedChallenge = CodeChallenge.computeChallenge(codeVerifier);
        // Compares the string contents exactly, so any difference in encoding fails the check.
        if(computedChallenge != codeChallenge) {
            throw CodeChallengeFailed();
        }
    }




}
