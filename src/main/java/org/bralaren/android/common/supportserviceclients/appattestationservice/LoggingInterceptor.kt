/*
 * Logs each OkHttp request and its response through Timber at debug level, timing the call around
 * chain.proceed and returning the response unchanged.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import okhttp3.Interceptor
import okhttp3.Response
import org.bralaren.android.phr.data.dataprovider.connection.OKHTTPAllowedHostsInterceptor
import timber.log.Timber
import java.io.IOException

public class LoggingInterceptor: Interceptor {
    @Throws(IOException::class, OKHTTPAllowedHostsInterceptor.HostNotFoundException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val t1 = System.nanoTime()
        // chain.connection() is null when this runs as an application interceptor, so the log line
        // then shows null.
        Timber.d(String.format("Sending request %s on %s%n%s",
            request.url, chain.connection(), request.headers))

        val response = chain.proceed(request)

        val t2 = System.nanoTime()
        // Elapsed nanoseconds divided by 1e6 give milliseconds; for example, 2,500,000 ns prints
        // as 2.5ms.
        Timber.d(String.format("Received response for %s in %.1fms%n%s",
            response.request.url, (t2 - t1) / 1e6, response.headers))

        return response
    }
}
