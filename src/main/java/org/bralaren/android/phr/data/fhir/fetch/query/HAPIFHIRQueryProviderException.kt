/*
 * Error cases that callers of query providers can match exhaustively. The four state-only cases
 * carry no message, while the capability and conformance statement cases carry a message and also
 * accept a cause.
 */
package org.bralaren.android.phr.data.fhir.fetch.query

sealed class HAPIFHIRQueryProviderException(
    message: String?,
): Exception(message) {

    class NotAuthenticated protected constructor(): HAPIFHIRQueryProviderException(null)

    class NotFound protected constructor(): HAPIFHIRQueryProviderException(null)

    class NotSupported protected constructor(): HAPIFHIRQueryProviderException(null)

    class UnhandledError protected constructor() : HAPIFHIRQueryProviderException(null)

    class CapabilityStatement(message: String, cause: Throwable?): HAPIFHIRQueryProviderException(message)
    class ConformanceStatement(message: String, cause: Throwable?): HAPIFHIRQueryProviderException(message)

}
