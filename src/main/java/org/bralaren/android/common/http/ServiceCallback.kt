/*
 * Bridges an asynchronous OkHttp call to a suspended coroutine. The callback wraps a Continuation
 * and resumes it once, with either a parsed value or an exception. Transport failures pass the
 * IOException straight through. A non-2xx response reads its body as text, tries to decode an
 * ErrorResponse from it, and fails with UnsuccessfulRequest. A successful response hands its body
 * to the subclass's parseBody. Subclasses supply the parsing and the message used when parsing
 * returns null, and may override failureMessage. The timestamp defaults to construction time and
 * is used only to log elapsed time when a response arrives.
 */
package org.bralaren.android.common.http

import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import okhttp3.ResponseBody
import timber.log.Timber

abstract class ServiceCallback<T>(
  private val continuation: Continuation<T>,
  private val timestamp: Long = System.currentTimeMillis(),
) : Callback {

  /**
   * Both fields are optional, so a body with either field, or neither, still decodes; unknown keys
   * are ignored by the decoder below.
   */
  @Serializable
  data class ErrorResponse(private val error: String? = null, val detail: String? = null)

  override fun onFailure(call: Call, e: IOException) {
    continuation.resumeWithException(e)
  }

  override fun onResponse(call: Call, response: Response) {
    val url = call.request().url
    Timber.d("URL response time: ${System.currentTimeMillis() - timestamp} $url")
    // OkHttp treats codes 200 to 299 as successful, so a 404 or 500 takes this branch.
    if (!response.isSuccessful) {
      // The body is read as text once, because string() consumes it; with no body, stringBody is
      // null and so is errorResponse.
      val stringBody = response.body?.string()
      Timber.d("response $stringBody $url")
      val errorResponse =
        stringBody?.let { body ->
          try {
            Json { ignoreUnknownKeys = true }.decodeFromString<ErrorResponse>(body)
          } catch (exception: SerializationException) {
            Timber.d("Failed to decode ErrorResponse: $body $url")
            null
          }
        }
      Timber.d("Unsuccessful Response ${response.code} $url $stringBody")
      continuation.resumeWithException(
        ServiceCallbackError.UnsuccessfulRequest(
          statusCode = response.code,
          responseBody = stringBody,
          errorResponse = errorResponse,
          message = failureMessage(response),
        )
      )
    } else {
      val responseBody = response.body
      if (responseBody == null) {
        // A 2xx response with no body fails as EmptyResponse without calling parseBody.
        continuation.resumeWithException(ServiceCallbackError.EmptyResponse("Empty body"))
      } else {
        try {
          val body: T? = parseBody(responseBody)
          // A null from parseBody signals an unparseable body and is reported as
          // SerializationError, separate from exceptions parseBody throws.
          if (body == null) {
            continuation.resumeWithException(
              ServiceCallbackError.SerializationError(serializationErrorMessage(response))
            )
          } else {
            continuation.resume(body)
          }
        } catch (e: Exception) {
          Timber.e(e, "Resume error")
          continuation.resumeWithException(e)
        }
      }
    }
  }

  /**
   * Return null when the body cannot be turned into T; throwing is also allowed and is forwarded
   * to the caller unchanged.
   */
  abstract fun parseBody(body: ResponseBody): T?

  abstract fun serializationErrorMessage(response: Response): String

  /**
   * Default text, for example "Failed with status code 500" for a 500 response.
   */
  open fun failureMessage(response: Response): String = "Failed with status code ${response.code}"

  /**
   * Sealed, so callers can handle the three failure kinds exhaustively in a when expression.
   */
  sealed class ServiceCallbackError(message: String) : Exception(message) {
    class UnsuccessfulRequest(
      val statusCode: Int,
      val responseBody: String?,
      message: String,
      val errorResponse: ErrorResponse?,
    ) : ServiceCallbackError(message)
    class SerializationError(s: String) : ServiceCallbackError(s)
    class EmptyResponse(s: String) : ServiceCallbackError(s)
  }
}
