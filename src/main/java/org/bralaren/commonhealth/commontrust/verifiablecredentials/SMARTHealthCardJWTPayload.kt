/*
 * Models the decoded payload of a SMART Health Card JWT and derives one timestamp in epoch seconds
 * from it, preferring nbf over iat.
 */
package org.bralaren.commonhealth.commontrust.verifiablecredentials

import java.time.DateTimeException
import java.time.Instant
import kotlin.math.abs
import kotlin.math.log10
import kotlinx.serialization.Serializable

@Serializable
data class SMARTHealthCardJWTPayload(
    val iss: String,
    val nbf: Double? = null,
    val iat: Double? = null,
    val vc: SMARTHealthCardJWTVC
) {
    fun getTimestamp(): Long {
        // If both nbf and iat are null, the payload is rejected as an invalid credential.
        val seconds = nbf ?: iat ?: throw VerifiableCredentialException.InvalidVerifiableCredential("Invalid timestamp format")
        return try {
            // Fractional seconds are dropped by truncation.
            val inputNumber = seconds.toLong()
            // 13-digit values are taken as milliseconds, others as seconds
            if (countDigits(inputNumber) == 13) {
                // For example, 1700000000123 has 13 digits and becomes 1700000000.
                Instant.ofEpochMilli(inputNumber).epochSecond
            } else {
                Instant.ofEpochSecond(inputNumber).epochSecond
            }
        } catch (exception: DateTimeException) {
            throw VerifiableCredentialException.InvalidVerifiableCredential(
                "Invalid timestamp ${seconds.toLong()}", exception
            )
        }
    }

    companion object {
        fun countDigits(input: Long): Int {
            // Zero is handled separately because log10(0) is negative infinity.
            if (input == 0L) {
                return 1
            }
            // 999 gives log10 ≈ 2.9996, which truncates to 2, plus 1 = 3. Negative inputs count
            // the same as their absolute value.
            return log10(abs(input.toDouble())).toInt() + 1
        }
    }
}
