/*
 * Defines the closed set of failures the fetch layer throws, so callers can handle them with an
 * exhaustive when; only RequestFailed carries extra data, a statusCode, and every message may be
 * null.
 */
package org.bralaren.android.phr.data.fhir.fetch

sealed class FHIRFetchException(message: String?): Exception(message) {
    class TokenNeedsRefresh(message: String? = null) : FHIRFetchException(message)
    class FreshTokenMissing(message: String? = null) : FHIRFetchException(message)
    class UnknownError(message: String? = null) : FHIRFetchException(message)
    class NoPatientIDInToken(message: String? = null) : FHIRFetchException(message)
    class InvalidReference(message: String? = null) : FHIRFetchException(message)
    class InvalidResourceType(message: String? = null): FHIRFetchException(message)
    class RequestFailed(val statusCode: Int, message: String?) : FHIRFetchException(message)
}
