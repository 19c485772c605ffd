/*
 * Rejects any OkHttp request whose host is not in a fixed allow set. It throws before the chain
 * proceeds, so no connection to that host is opened.
 */
package org.bralaren.android.phr.data.dataprovider.connection

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class OKHTTPAllowedHostsInterceptor(private val allowedHosts: Set<String>) : Interceptor {
    @Throws(IOException::class, HostNotFoundException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestHost = request.url.host

        // Hosts are compared by exact string equality, and an empty set rejects every request.
        if (!allowedHosts.contains(requestHost)) throw HostNotFoundException("$requestHost not found in the list of allowed hosts")

        return chain.proceed(request)
    }

    class HostNotFoundException(s: String) : IOException(s)
}
