package org.bralaren.android.common.connection

import okhttp3.ConnectionSpec

/**
 * TLS settings shared by the app's OkHttp clients: modern TLS only, no cleartext.
 */
object OKHTTPConnectionSpecs {
    fun connectionSpecs(): List<ConnectionSpec> = listOf(ConnectionSpec.MODERN_TLS)
}
