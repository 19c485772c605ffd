/*
 * Groups the auth failures into a sealed hierarchy so that a when over it can cover every case
 * exhaustively; no subclass carries a message or cause.
 */
package org.bralaren.commonhealth.commontrust.auth

sealed class CommonTrustAuthServiceException(): Exception() {
    class NeedsAuth: CommonTrustAuthServiceException()
    class BrowserNotFound: CommonTrustAuthServiceException()
    class AuthorizationException: CommonTrustAuthServiceException()
    class TokenException: CommonTrustAuthServiceException()
    class TokenResponseMissingPatientID: CommonTrustAuthServiceException()
    class StorageException: CommonTrustAuthServiceException()
}
