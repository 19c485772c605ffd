package org.bralaren.android.common.connection

import okhttp3.ConnectionSpec

/**
 * The TLS connection specs that every OkHttp connection of the app is built with.
 */
object OKHTTPConnectionSpecs {
    fun connectionSpecs(): List<ConnectionSpec> = listOf(ConnectionSpec.MODERN_TLS)
}
