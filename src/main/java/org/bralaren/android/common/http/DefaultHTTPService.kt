/*
 * Runs HTTP requests with OkHttp inside suspending functions and reports every failure as an
 * HTTPServiceException. The public methods assemble a Request from a URL, optional headers and,
 * for postJson and postJsonLogged, a JSON body. Each request then goes through
 * performRequestResponseRaw or performRequestResponseString, which adapt the caller's
 * transformation to a ResponseBody. Finally performRawRequest enqueues the call and maps its
 * exceptions. Apart from the constant media type, nothing is shared between calls.
 */
package org.bralaren.android.common.http

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import timber.log.Timber
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.suspendCoroutine

/** The default implementation of HTTPService.
 */
class DefaultHTTPService (
) : HTTPService {
    companion object {
        /**
         * Parsed once, when the class is first used; if parsing gave null, the exception would
         * surface from class initialisation rather than from a request.
         */
        private val jsonMediaType = "application/json; charset=utf-8".toMediaTypeOrNull() ?: throw Exception("Cannot create JSON media type")
    }

    /**
     * Bridges OkHttp's callback API to a suspending call. Every exception that reaches the caller
     * becomes one HTTPServiceException subtype, so callers need to catch only that sealed family.
     */
    private suspend fun <T> performRawRequest(
        request: Request,
        transformation: (ResponseBody) -> T
    ): T {
        Timber.d("Raw Request url: ${request.url} headers: ${request.headers} body: ${request.body}")

        return try {
            // The coroutine stays suspended until the ServiceCallback, the only holder of the
            // continuation, resumes it with the transformed body or with an exception, which then
            // surfaces here and is mapped below.
            suspendCoroutine<T> { continuation ->
                val httpClient = OkHttpClient.Builder().build()
                // enqueue returns at once and OkHttp runs the call on its own dispatcher thread,
                // so the caller's transformation runs off the calling thread.
                httpClient.newCall(request).enqueue(object : ServiceCallback<T>(continuation) {
                    override fun parseBody(body: ResponseBody): T {
                        Timber.d("Received response")
                        return transformation(body)
                    }

                    // The response is ignored, so every serialization failure gets the same fixed
                    // text.
                    override fun serializationErrorMessage(response: Response): String {
                        Timber.w("Serialization Error")
                        return "Could not deserialize parameters"
                    }

                    override fun failureMessage(response: Response): String {
                        Timber.w("Unsuccessful response")
                        return "The request was unsuccessful"
                    }
                })
            }
        } catch (e: SocketTimeoutException) {
            // SocketTimeoutException is not a SocketException, so it needs its own clause; an
            // exception thrown from one catch clause is never caught by a later clause of the same
            // try, so each mapping leaves the method directly.
            throw HTTPServiceException.TimeoutException(e.message
                ?: "A timeout occurred", e)
        } catch (e: SocketException) {
            // Each fallback text is used only when the original exception's message is null.
            throw HTTPServiceException.ConnectionError(e.message
                ?: "A connection error occurred", e)
        } catch (e: UnknownHostException) {
            throw HTTPServiceException.UnknownHostError(e.message
                ?: "Could not resolve host. Perhaps there's no internet connectivity?", e)
        } catch (e: ServiceCallback.ServiceCallbackError.SerializationError) {
            throw HTTPServiceException.SerializationError(e.message
                ?: "A serialization error occurred", e)
        } catch (e: ServiceCallback.ServiceCallbackError.EmptyResponse) {
            throw HTTPServiceException.EmptyResponse(e.message
                ?: "The response was empty", e)
        } catch (e: ServiceCallback.ServiceCallbackError.UnsuccessfulRequest) {
            // Keeps the status code and response text from the callback error, so a 404 reaches
            // callers as statusCode 404.
            throw HTTPServiceException.UnsuccessfulRequest(e.statusCode, e.responseBody ?: "", e.message
                ?: "The request was not successful", e)
        } catch (e: Throwable) {
            // Anything not matched above becomes OtherError, so no other exception type escapes
            // this method.
            throw HTTPServiceException.OtherError(e.message
                ?: "An error occurred", e)
        }
    }

    private suspend fun <T> performRequestResponseRaw(
        request: Request,
        transformation: (ByteArray) -> T
    ): T {
        return performRawRequest(request) {
            transformation(it.bytes())
        }
    }

    private suspend fun <T> performRequestResponseString(
        request: Request,
        transformation: (String) -> T
    ): T {
        // string() reads the whole body into memory first, so the transformation receives complete
        // text rather than a stream.
        return performRawRequest(request) {
            Timber.d("Request ${request.url} got response $it")
            transformation(it.string())
        }
    }

    override suspend fun <T> getRaw(
        url: String,
        headers: Map<String, String>?,
        responseTransformation: (ByteArray) -> T
    ): T {
        val requestBuilder = Request.Builder().url(url)
        // A null map skips this loop entirely; entries are visited in the map's own iteration
        // order.
        headers?.forEach {
            requestBuilder.addHeader(it.key, it.value)
        }

        return performRequestResponseRaw(requestBuilder.build(), responseTransformation)
    }

    override suspend fun <T> postJson(
        url: String,
        json: String,
        headers: Map<String, String>?,
        responseTransformation: (String) -> T
    ): T {
        // The JSON string is sent as given, with the companion's UTF-8 JSON media type, and is not
        // validated here.
        val requestBody = RequestBody.create(jsonMediaType, json)

        val requestBuilder = Request.Builder().url(url)
        headers?.forEach {
            requestBuilder.addHeader(it.key, it.value)
        }

        requestBuilder.post(requestBody)

        return performRequestResponseString(
            requestBuilder.build(),
            responseTransformation
        )
    }

    override suspend fun <T> postJsonLogged(
        requestUrl: String,
        json: String,
        headers: Map<String, String>,
        responseTransformation: (String) -> T
    ): T {
        val requestBody = RequestBody.create(jsonMediaType, json)
        Timber.d("Request url: $requestUrl")
        Timber.d("Request body: $json")

        val requestBuilder = Request.Builder().url(requestUrl)
        // Here headers is non-null, so the loop always runs, possibly over an empty map.
        headers.forEach {
            Timber.d("Request header key: ${it.key} value: ${it.value}")
            requestBuilder.addHeader(it.key, it.value)
        }

        requestBuilder.post(requestBody)

        return performRequestResponseString(
            requestBuilder.build(),
            responseTransformation
        )
    }

    override suspend fun <T> getString(
        url: String,
        headers: Map<String, String>?,
        responseTransformation: (String) -> T
    ): T {
        val requestBuilder = Request.Builder().url(url)
        headers?.forEach {
            requestBuilder.addHeader(it.key, it.value)
        }

        return performRequestResponseString(
            requestBuilder.build(),
            responseTransformation
        )
    }
}
