/*
 * Each subtype keeps the original exception as its cause, so callers can branch on the failure
 * kind and still reach the underlying error; being sealed, a when over these subtypes can be
 * exhaustive.
 */
package org.bralaren.android.common.http

/** A collection of expected errors for generic http requests.
* @param message a detailed description of the error
* @param cause the enclosed error
*/
sealed class HTTPServiceException(message: String, cause: Throwable) : Exception(message, cause) {
    class TimeoutException(message: String, cause: Throwable) : HTTPServiceException(message, cause)
    class ConnectionError(message: String, cause: Throwable) : HTTPServiceException(message, cause)
    class UnknownHostError(message: String, cause: Throwable) : HTTPServiceException(message, cause)
    class SerializationError(s: String, cause: Throwable) : HTTPServiceException(s, cause)
    class EmptyResponse(s: String, cause: Throwable) : HTTPServiceException(s, cause)
    /**
     * Only this subtype carries response data: the HTTP status code and the response text, both
     * reported by the server.
     */
    class UnsuccessfulRequest(val statusCode: Int, val responseBody: String, s: String, cause: Throwable) : HTTPServiceException(s, cause)
    class OtherError(message: String, cause: Throwable) : HTTPServiceException(message, cause)
}
