/*
 * Holds the decoded parts of a SMART Health Link, serializable with kotlinx.serialization, and
 * derives its expiry state from expString, the link's exp (epoch seconds, a JSON number read as
 * text by SHLParser's lenient reader).
 */
package org.bralaren.commonhealth.commontrust.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DecodedSMARTHealthLink(
    val url: String,
    val key: String,
    @SerialName("exp")
    val expString: String? = null,
    val flag: String? = null,
    val label: String? = null,
    val v: Int? = null,
) {
    /* expiration as epoch seconds, parsed from the (possibly fractional) expString */
    val expiration: Long?
        get() {
            // Fractional text is truncated, so "12.9" gives 12. Null or unparseable text gives
            // null.
            return expString?.toDoubleOrNull()?.toLong()
        }

    val isExpired: Boolean
        get() {
            // A missing or unparseable expiration never counts as expired.
            val exp = expiration ?: return false
            // Seconds are scaled to milliseconds, so exp 12 is expired once the clock passes 12000
            // ms.
            return (exp * 1000) < System.currentTimeMillis()
        }
}
