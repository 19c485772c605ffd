package org.bralaren.android.phr.ui.shl

/**
 * Failures while building or storing a smart health link: a missing patient record, or a failed
 * request to the IPS store, wrapping the HTTP service error that caused it.
 */
sealed class SHLError(message: String?, cause: Throwable?) : Exception(message, cause) {
    /** The user's records hold no patient resource to build the IPS from. */
    object NoPatientFound : SHLError("No patient resource found", null)

    class ConnectionError(cause: Throwable) : SHLError(cause.message, cause)
    class EmptyResponse(cause: Throwable) : SHLError(cause.message, cause)
    class OtherError(cause: Throwable) : SHLError(cause.message, cause)
    class SerializationError(cause: Throwable) : SHLError(cause.message, cause)
    class TimeoutError(cause: Throwable) : SHLError(cause.message, cause)
    class UnknownHostError(cause: Throwable) : SHLError(cause.message, cause)
    class UnsuccessfulRequest(cause: Throwable) : SHLError(cause.message, cause)
}
