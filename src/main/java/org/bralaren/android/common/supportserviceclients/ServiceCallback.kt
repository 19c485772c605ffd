/*
 * Adapts an OkHttp asynchronous Callback to a coroutine Continuation, resuming it once per
 * callback with either a parsed value or a failure. Subclasses supply parseBody to turn a
 * successful body into T, and describeResponse to word a parse failure. Transport IOExceptions
 * pass through unchanged. A successful response fails as EmptyResponse when it has no body and as
 * SerializationError when nothing parses. Any other status becomes UnsuccessfulRequest, with a
 * message drawn from an error/detail JSON body when one can be read.
 */
package org.bralaren.android.common.supportserviceclients

import java.io.IOException
import kotlin.coroutines.Continuation
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import okhttp3.ResponseBody

abstract class ServiceCallback<T>(
    private val continuation: Continuation<T>
) : Callback {

    /**
     * Parse the body that was included in the response to the desired response
     * type, or null if it could not be serialized
     */
    abstract fun parseBody(responseBody: ResponseBody): T?
    abstract fun describeResponse(response: Response): String

    /**
     * Both fields are nullable, so a body missing either key still parses, with null in its place.
     */
    @JsonClass(generateAdapter = true)
    data class ErrorResponse(
        val error: String?,
        val detail: String?
    )

    /**
     * Sealed so callers can match these failure kinds next to the IOException from onFailure and
     * whatever parseBody throws.
     */
    sealed class ServiceCallbackError(message: String) : Exception(message) {
        class UnsuccessfulRequest(val statusCode: Int, message: String) : ServiceCallbackError(message)
        class EmptyResponse(message: String) : ServiceCallbackError(message)
        class SerializationError(message: String) : ServiceCallbackError(message)
    }

    override fun onFailure(call: Call, e: IOException) {
        continuation.resumeWith(Result.failure((e)))
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the body after whichever branch runs, including when parseBody or reading the
        // body throws.
        response.body.use { responseBody ->
            when {
                response.isSuccessful -> if (responseBody == null) {
                    continuation.resumeWith(Result.failure(ServiceCallbackError.EmptyResponse("Empty body")))
                } else {
                    try {
                        val parsedResponse = parseBody(responseBody)

                        if (parsedResponse == null) {
                            continuation.resumeWith(Result.failure(ServiceCallbackError.SerializationError(describeResponse(response))))
                        } else {
                            continuation.resumeWith(Result.success(parsedResponse))
                        }
                    } catch (e: Exception) {
                        // Exceptions thrown by parseBody become failures of the continuation
                        // instead of escaping from onResponse.
                        continuation.resumeWith(Result.failure(e))
                    }
                }
                else -> {
                    // Request was not successful
                    // Try to create a somewhat meaningful error message with the response fields
                    val errorMessage = if (responseBody == null) {
                        "Failed with status code ${response.code}"
                    } else {
                        // string() reads and consumes the whole body, so it is read once here and
                        // reused in every message below.
                        val responseBodyString = responseBody.string()
                        val moshi = Moshi.Builder().build()
                        // Moshi resolves this to the generated
                        // ServiceCallback_ErrorResponseJsonAdapter because ErrorResponse is
                        // annotated for code generation.
                        val jsonAdapter = moshi.adapter(ErrorResponse::class.java)

                        try {
                            // Try to create error response from JSON
                            val errorResponse = jsonAdapter.fromJson(responseBodyString)

                            // For 404 with {"detail":"Not found"}, error is null, so detail gives
                            // "Failed with status code 404. Message: Not found"; with {} both are
                            // null and the raw body {} is shown instead.
                            if (errorResponse == null) {
                                "Failed with status code ${response.code}"
                            } else {
                                "Failed with status code ${response.code}. " +
                                        "Message: ${errorResponse.error ?: errorResponse.detail ?: responseBodyString}"
                            }
                        } catch (e: JsonDataException) {
                            // Cannot create error response
                            "Failed with status code ${response.code}. Body: $responseBodyString"
                        } catch (e: IOException) {
                            // Body is not valid JSON
                            "Failed with status code ${response.code}. Body: $responseBodyString"
                        }
                    }

                    // A failed response always ends as UnsuccessfulRequest, carrying response.code
                    // as statusCode.
                    continuation.resumeWith(
                        Result.failure(
                            ServiceCallbackError.UnsuccessfulRequest(
                                response.code,
                                errorMessage
                            )
                        )
                    )
                }
            }
        }
    }
}
