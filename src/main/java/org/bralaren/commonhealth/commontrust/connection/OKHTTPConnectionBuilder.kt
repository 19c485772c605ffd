/*
 * Lets AppAuth open its HTTP connections through OkHttp. Each call builds a client from the stored
 * connection specs, certificate pinner and interceptors, then wraps it as an HttpURLConnection via
 * ObsoleteUrlFactory.
 */
package org.bralaren.commonhealth.commontrust.connection

import android.net.Uri

import net.openid.appauth.connectivity.ConnectionBuilder

import okhttp3.CertificatePinner
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient

import java.net.HttpURLConnection
import java.net.URL

import timber.log.Timber

class OKHTTPConnectionBuilder(
    private val connectionSpecs: List<ConnectionSpec>,
    private val certificatePinner: CertificatePinner,
    private val interceptors: List<Interceptor>
): ConnectionBuilder {

    override fun openConnection(uri: Uri): HttpURLConnection {
        // A fresh client, with its own connection pool, is built for every connection.
        val httpClient = OkHttpClient.Builder()
            .connectionSpecs(connectionSpecs)
            .certificatePinner(certificatePinner)
            .also { builder ->
                interceptors.forEach {
                    builder.addInterceptor(it)
                }
            }
            .build()


        try {
            return ObsoleteUrlFactory.createConnection(
                URL(uri.toString()),
                httpClient
            )
        } catch (e: Throwable) {
            // Failures are logged, then rethrown unchanged to the caller.
            Timber.e(e)
            throw e
        }
    }
}
