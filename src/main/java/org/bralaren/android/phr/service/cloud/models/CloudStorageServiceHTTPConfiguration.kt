/*
 * Builds a base Uri from a stored scheme, host and port.
 */
package org.bralaren.android.phr.service.cloud.models

import android.net.Uri

data class CloudStorageServiceHTTPConfiguration(
    private val host: String,
    private val port: Int,
    private val scheme: String
){
    fun buildUri(): Uri = Uri.Builder()
        .scheme(this.scheme)
        .encodedAuthority("${host}:$port")
        .build()
}
