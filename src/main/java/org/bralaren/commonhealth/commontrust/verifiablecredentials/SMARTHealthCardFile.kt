/*
 * Wraps signed credential JWTs in a serializable file object and encodes that object as JSON
 * bytes.
 */
package org.bralaren.commonhealth.commontrust.verifiablecredentials

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class SMARTHealthCardFile(val verifiableCredential: List<String>) {
    companion object {
        fun fromVerifiableCredential(vc: SMARTHealthCardVerifiableCredential): SMARTHealthCardFile {
            // A file built here always holds exactly one entry, the credential's jwt.
            return SMARTHealthCardFile(verifiableCredential = listOf(vc.jwt))
        }
    }

    fun toBytes(): ByteArray {
        val json = Json { }
        // Kotlin's toByteArray with no argument encodes the JSON text as UTF-8.
        return json.encodeToString(this).toByteArray()
    }
}
