/*
 * Defines a sealed hierarchy of FHIR service failures, so a when expression over a caught
 * FHIRServiceException can cover every case exhaustively. Each subclass hands a message, and at
 * most a cause, up to java.lang.Exception, and two subclasses also carry an HTTP-style status
 * code.
 */
package org.bralaren.commonhealth.commontrust.fhir.service

sealed class FHIRServiceException constructor(
    message: String?,
    cause: Throwable? = null
) : java.lang.Exception(message, cause) {
    /**
     * Conformance and CapabilityStatement keep their error in a private field and pass only the
     * message to the base class, so the exception's cause stays null.
     */
    class Conformance(s: String, private val error: Throwable?): FHIRServiceException(s)

    class CapabilityStatement(s: String, private val error: Throwable?): FHIRServiceException(s)

    /**
     * This is the only subclass whose constructor forwards a cause to the base exception.
     */
    class CannotFetchSMARTConfiguration constructor(
        message: String?,
        cause: Throwable?
    ): FHIRServiceException(message, cause)

    class FilteringByDateNotSupported(message: String? = null) : FHIRServiceException(message)
    class MalformedResource(message: String? = null) : FHIRServiceException(message)
    class MissingResourceType(message: String? = null) : FHIRServiceException(message)
    class InvalidResourceType(message: String? = null) : FHIRServiceException(message)
    class FreshTokenMissing(message: String? = null) : FHIRServiceException(message)
    class NoPatientIDInToken(message: String? = null) : FHIRServiceException(message)
    class UnknownError(message: String? = null) : FHIRServiceException(message)
    class TokenNeedsRefresh(message: String? = null) : FHIRServiceException(message)
    class PrimaryDateMissing(message: String? = null) : FHIRServiceException(message)
    class UnsupportedResourceType(s: String) : FHIRServiceException(s)
    class UnsupportedFHIRVersion(message: String? = null) : FHIRServiceException(message)
    /**
     * These subclasses take no arguments, so their message and cause are both null.
     */
    class UnhandledError protected constructor() : FHIRServiceException(null, null)
    class NotSupported protected constructor() : FHIRServiceException(null, null)
    class NotAuthenticated protected constructor() : FHIRServiceException(null, null)
    class InvalidReference(message: String? = null) : FHIRServiceException(message)
    class DataSourceGatewayNotSupported protected constructor() : FHIRServiceException(null, null)
    class DataSourceGatewayTypeNotSupported(message: String?) : FHIRServiceException(message)
    /**
     * NotFound keeps its status code private, while RequestFailed exposes statusCode publicly for
     * callers to read.
     */
    class NotFound(private val statusCode: Int, message: String?): FHIRServiceException(message)
    class RequestFailed(val statusCode: Int, message: String?): FHIRServiceException(message)
}
