/*
 * Adapts OkHttp to AppAuth's ConnectionBuilder. Each openConnection call builds a new OkHttpClient
 * from the stored connection specs, certificate pinner and interceptors, then wraps it in an
 * HttpURLConnection for the given URI. Interceptors are added in list order, which is the order in
 * which they see requests.
 */
package org.bralaren.android.phr.data.dataprovider.connection

import android.net.Uri
import net.openid.appauth.connectivity.ConnectionBuilder
import okhttp3.CertificatePinner
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import timber.log.Timber
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class OKHTTPConnectionBuilder(
    private val connectionSpecs: List<ConnectionSpec>,
    private val certificatePinner: CertificatePinner,
    private val interceptors: List<Interceptor>,
) :
    ConnectionBuilder {
    @Throws(MalformedURLException::class)
    override fun openConnection(uri: Uri): HttpURLConnection {
        val client = OkHttpClient.Builder().also { builder ->
            builder.connectionSpecs(connectionSpecs)
            builder.certificatePinner(certificatePinner)
            interceptors.forEach { builder.addInterceptor(it) }
        }.build()

        return try {
            ObsoleteUrlFactory.OkHttpsURLConnection(URL(uri.toString()), client)
        } catch (e: Throwable) {
            Timber.e(e)
            throw e
        }
    }
}
