/*
 * Gathers every credential failure into one sealed hierarchy so callers can match on a single
 * type. The direct subclasses describe problems with the credential itself: bad format, a failed
 * signature, the wrong type, or no valid credential found. The nested CannotPerformVerification
 * family instead means verification could not be carried out at all, for connectivity, request or
 * key reasons, rather than that the credential failed it.
 */
package org.bralaren.commonhealth.commontrust.verifiablecredentials

/**
 * Sealed, so a when over its subclasses can be exhaustive; the message and optional cause pass
 * straight to Exception.
 */
sealed class VerifiableCredentialException (message: String?, cause: Throwable? = null) : Exception(message, cause) {
    /** Represents parsing failures, or other VC formatting errors
     */
    class InvalidVerifiableCredential (message: String?, cause: Throwable? = null) : VerifiableCredentialException(message, cause)

    /** Represents VC signature validation failures
     */
    class SignatureValidationFailed(message: String?, cause: Throwable? = null) : VerifiableCredentialException(message, cause)

    /** Thrown if, e.g., attempting to treat a verifiable credential as the wrong type.
     */
    class InvalidVerifiableCredentialType(msg: String?): VerifiableCredentialException(msg)

    /** Thrown when no valid credential is found
     */
    class ValidCredentialNotFound(message: String?, cause: Throwable? = null): VerifiableCredentialException(message, cause)

    /**
     * The network and keyset subtypes require a non-null cause, while the key subtypes carry only
     * a message and pass a null cause.
     */
    sealed class CannotPerformVerification(message: String, cause: Throwable?): VerifiableCredentialException(message, cause) {
        /** Credential verification cannot be performed because there is no network connectivity.
         */
        class NoConnectivityError(message: String, cause: Throwable): CannotPerformVerification(message, cause)

        /** A connection could not be established or failed before the task was completed.
         */
        class ConnectionError(message: String, cause: Throwable): CannotPerformVerification(message, cause)

        /** Any other failure that prevents verification.
         */
        class OtherError(message: String, cause: Throwable): CannotPerformVerification(message, cause)

        /** The request was malformed client-side
         */
        class RequestError(message: String, cause: Throwable): CannotPerformVerification(message, cause)

        /** A keyset that was fetched could not be used
         */
        class MalformedKeyset(message: String, cause: Throwable): CannotPerformVerification(message, cause)

        /** A key is missing
         */
        class KeyMissing(message: String): CannotPerformVerification(message, null)

        /** Key has an invalid type
         */
        class InvalidKeyType(message: String): CannotPerformVerification(message, null)
    }
}
