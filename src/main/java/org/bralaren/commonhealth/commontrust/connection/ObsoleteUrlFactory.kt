/*
 * Opens java.net HttpURLConnections that run on an OkHttpClient, so that code written against
 * HttpURLConnection (AppAuth's ConnectionBuilder) goes through OkHttp's connection specs,
 * certificate pinner and interceptors. Request headers and the written body are collected, and
 * the call is made the first time the connection is connected or its response is read.
 */
package org.bralaren.commonhealth.commontrust.connection

import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Request headers and the written body collect in the connection's own map and byte buffer until
 * execute() first runs; it turns them into one OkHttp call and caches the Response, and every
 * later connect, status, header or stream read returns that same Response. Headers, body, method,
 * timeouts and redirect setting must therefore be set before the first such read, since later
 * changes never reach the request.
 */
object ObsoleteUrlFactory {

    fun createConnection(url: URL, client: OkHttpClient): HttpURLConnection =
        OkHttpURLConnection(url, client)

    private class OkHttpURLConnection(
        url: URL,
        private val client: OkHttpClient
    ) : HttpURLConnection(url) {
        private val requestHeaders = linkedMapOf<String, MutableList<String>>()
        private val requestBody = ByteArrayOutputStream()
        private var response: Response? = null

        override fun setRequestProperty(key: String, value: String?) {
            // Replaces every value kept under this exact key; a null value is stored as an empty
            // string.
            requestHeaders[key] = mutableListOf(value ?: "")
        }

        override fun addRequestProperty(key: String, value: String?) {
            requestHeaders.getOrPut(key) { mutableListOf() }.add(value ?: "")
        }

        // The lookup ignores case, unlike the map's keys, and returns the last value, so adding
        // "a" then "b" under Accept gives "b".
        override fun getRequestProperty(key: String): String? =
            requestHeaders.entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value?.lastOrNull()

        override fun getRequestProperties(): Map<String, List<String>> = requestHeaders

        // Each call returns the same buffer, so repeated writes append to one body.
        override fun getOutputStream(): OutputStream {
            // Writing a body turns a GET into a POST, as HttpURLConnection does.
            if (method == "GET") method = "POST"
            doOutput = true
            return requestBody
        }

        override fun connect() {
            execute()
        }

        override fun disconnect() {
            // Closes only a response already fetched; before any call it does nothing.
            response?.close()
        }

        override fun usingProxy(): Boolean = client.proxy != null

        override fun getResponseCode(): Int = execute().code

        override fun getResponseMessage(): String = execute().message

        override fun getInputStream(): InputStream {
            val response = execute()
            // A status of 400 or more throws FileNotFoundException, as HttpURLConnection does, and
            // the body is then read through getErrorStream.
            if (response.code >= HTTP_BAD_REQUEST) throw FileNotFoundException(url.toString())
            return response.body!!.byteStream()
        }

        override fun getErrorStream(): InputStream? {
            // Never starts the call: null before any response exists or when the status is below
            // 400.
            val response = response ?: return null
            return if (response.code >= HTTP_BAD_REQUEST) response.body?.byteStream() else null
        }

        override fun getHeaderField(name: String?): String? =
            name?.let { execute().header(it) }

        override fun getHeaderFields(): Map<String, List<String>> = execute().headers.toMultimap()

        private fun execute(): Response {
            response?.let { return it }
            val contentType = getRequestProperty("Content-Type")?.toMediaTypeOrNull()
            // GET and HEAD carry no body; any other method sends the buffer, empty if nothing was
            // written, typed by the Content-Type header or untyped when that is absent or
            // unparsable.
            val body = if (method == "GET" || method == "HEAD") null
                else requestBody.toByteArray().toRequestBody(contentType)
            val request = Request.Builder()
                .url(url)
                .also { builder ->
                    requestHeaders.forEach { (name, values) ->
                        values.forEach { builder.addHeader(name, it) }
                    }
                }
                .method(method, body)
                .build()
            // A copy of the client per call carries this connection's redirect flag; a timeout of
            // zero leaves the client's own timeout in place.
            val callClient = client.newBuilder()
                .followRedirects(instanceFollowRedirects)
                .also { builder ->
                    if (connectTimeout > 0) builder.connectTimeout(connectTimeout.toLong(), TimeUnit.MILLISECONDS)
                    if (readTimeout > 0) builder.readTimeout(readTimeout.toLong(), TimeUnit.MILLISECONDS)
                }
                .build()
            connected = true
            return callClient.newCall(request).execute().also { response = it }
        }
    }
}
