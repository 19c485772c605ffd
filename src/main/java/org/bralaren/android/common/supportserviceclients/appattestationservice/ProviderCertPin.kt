/*
 * Holds a hostname pattern and its pin, and can be serialized through either Moshi or kotlinx.
 */
package org.bralaren.android.common.supportserviceclients.appattestationservice

import com.squareup.moshi.JsonClass
import kotlinx.serialization.Serializable

@JsonClass(generateAdapter = true)
@Serializable
data class ProviderCertPin(
        val hostname_pattern: String,
        val pin: String
)
