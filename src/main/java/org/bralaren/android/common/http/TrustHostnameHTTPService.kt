package org.bralaren.android.common.http

import javax.net.ssl.HttpsURLConnection
import kotlin.coroutines.suspendCoroutine
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * GETs from a server whose certificate names another host than the one in the URL: the
 * certificate is checked against trustedHostname instead of the URL's host. Failures surface as
 * the ServiceCallback errors or the IOException of the call.
 */
class TrustHostnameHTTPService(private val trustedHostname: String) {

    suspend fun <T> get(url: String, responseTransformation: (String) -> T): T {
        val httpClient = OkHttpClient.Builder()
            .hostnameVerifier { _, session ->
                HttpsURLConnection.getDefaultHostnameVerifier().verify(trustedHostname, session)
            }
            .build()
        val request = Request.Builder().url(url).build()
        return suspendCoroutine { continuation ->
            httpClient.newCall(request).enqueue(object : ServiceCallback<T>(continuation) {
                override fun parseBody(body: ResponseBody): T? = responseTransformation(body.string())

                override fun serializationErrorMessage(response: Response): String =
                    "Could not deserialize response"
            })
        }
    }
}
