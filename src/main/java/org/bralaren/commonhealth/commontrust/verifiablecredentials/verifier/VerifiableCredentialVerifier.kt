/*
 * Declares one suspendable operation that checks a VerifiableCredential and returns an untyped
 * result, with each kind of failure signalled by its own VerifiableCredentialException subtype.
 */
package org.bralaren.commonhealth.commontrust.verifiablecredentials.verifier

import org.bralaren.commonhealth.commontrust.verifiablecredentials.VerifiableCredential
import org.bralaren.commonhealth.commontrust.verifiablecredentials.VerifiableCredentialException

interface VerifiableCredentialVerifier {
    /**
     * Kotlin does not enforce checked exceptions, so this list only tells Java callers which
     * exceptions to expect.
     */
    @Throws(
        VerifiableCredentialException.CannotPerformVerification.InvalidKeyType::class,
        VerifiableCredentialException.CannotPerformVerification.KeyMissing::class,
        VerifiableCredentialException.CannotPerformVerification.MalformedKeyset::class,
        VerifiableCredentialException.InvalidVerifiableCredential::class,
        VerifiableCredentialException.InvalidVerifiableCredentialType::class,
        VerifiableCredentialException.SignatureValidationFailed::class
    )
    /**
     * The result is typed Any?, so callers must cast it and handle null.
     */
    suspend fun verify(vc: VerifiableCredential): Any?
}
