/*
 * Wraps a compact SMART Health Card JWS string and turns it on demand into a typed payload. The
 * companion's decodePayload rejects anything whose zip header is not DEF, inflates the body
 * through inflate, drops a leading UTF-8 byte order mark and returns the text. getJWTPayload
 * deserializes that text under a lock and caches the result on the instance. isWellFormed runs the
 * same path on a throwaway instance and reports false on any InvalidVerifiableCredential. Equality
 * rests on the jwt string alone.
 */
package org.bralaren.commonhealth.commontrust.verifiablecredentials

import com.nimbusds.jose.JWSObject
import java.text.ParseException
import java.util.zip.Inflater
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.bralaren.commonhealth.commontrust.models.DecodedSMARTHealthLink
import timber.log.Timber

class SMARTHealthCardVerifiableCredential(val jwt: String) : VerifiableCredential {
    private var decodedLink: DecodedSMARTHealthLink? = null
    private var payload: SMARTHealthCardJWTPayload? = null
    private val lock = Any()

    companion object {
        // The three-byte UTF-8 byte order mark, which is removed from the front of a decoded
        // payload before the bytes become text.
        val byteOrderMark = listOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte())

        // Every failure on this path surfaces as InvalidVerifiableCredential, including a
        // ParseException from the first step.
        @Throws(VerifiableCredentialException.InvalidVerifiableCredential::class)
        fun decodePayload(jwt: String): String {
            val jws = try {
                JWSObject.parse(jwt)
            } catch (e: ParseException) {
                throw VerifiableCredentialException.InvalidVerifiableCredential("JWS parsing failed", e)
            }

            // Only DEF-compressed payloads are accepted; any other zip header value is rejected
            // rather than read as plain text.
            if (jws.header.getCustomParam("zip") != "DEF") {
                throw VerifiableCredentialException.InvalidVerifiableCredential("Expecting payload to be compressed")
            }

            val inflated = inflate(jws.payload.toBytes())

            return if (startsWithBom(inflated)) {
                String(inflated.drop(byteOrderMark.size).toByteArray())
            } else {
                String(inflated)
            }
        }

        @Throws(VerifiableCredentialException.InvalidVerifiableCredential::class)
        fun inflate(compressedData: ByteArray): ByteArray {
            if (compressedData.size > 32768) {
                // Input size is capped to limit decompression bombs; the output buffer holds at most 128k.
                throw VerifiableCredentialException.InvalidVerifiableCredential("Input data too large")
            }

            // Passing true means raw DEFLATE data with no zlib header or checksum, as DEF payloads
            // carry.
            val decompresser = Inflater(true)
            decompresser.setInput(compressedData)

            val result = ByteArray(131072)
            val deflated = try {
                // Only the bytes actually produced are kept, e.g. 900 inflated bytes in the
                // 131072-byte buffer give a 900-byte array.
                val size = decompresser.inflate(result)
                result.sliceArray(0 until size)
            } catch (e: Throwable) {
                throw VerifiableCredentialException.InvalidVerifiableCredential("An exception occurred decompressing the data", e)
            } finally {
                decompresser.end()
            }

            return deflated
        }

        // Reading timestamp forces the full decode and JSON parse; the caller's own instances gain
        // no cached payload from it.
        fun isWellFormed(jws: String): Boolean {
            val vc = SMARTHealthCardVerifiableCredential(jws)
            return try {
                vc.getJWTPayload().getTimestamp()
                true
            } catch (e: VerifiableCredentialException.InvalidVerifiableCredential) {
                Timber.w(e, "Got an exception when checking for a properly formatted SHC")
                false
            }
        }

        fun startsWithBom(payload: ByteArray): Boolean {
            // Inputs shorter than three bytes cannot hold the mark, so the slice below never runs
            // out of range.
            if (payload.size < byteOrderMark.size) return false
            return payload.slice(0..byteOrderMark.size - 1) == byteOrderMark
        }
    }

    fun setDecodedLink(link: DecodedSMARTHealthLink?) {
        this.decodedLink = link
    }

    /**
     * Only jwt counts, so the cached payload and decoded link never affect set or map membership.
     */
    override fun equals(other: Any?): Boolean = other is SMARTHealthCardVerifiableCredential && jwt == other.jwt

    override fun hashCode(): Int = jwt.hashCode()

    /**
     * Serializes as a JSON object carrying the raw JWS string under vc_jwt.
     */
    @Serializable
    data class Payload(
        val vc_jwt: String,
    ) : VerificationRequestPayload

    private val credentialType = "SMARTHealthCard"

    fun getJWTPayload(): SMARTHealthCardJWTPayload {
        // The lock ensures concurrent first calls decode only once; a failed decode stores
        // nothing, so a later call tries again.
        synchronized(lock) {
            if (this.payload != null) return this.payload!!

            val payload = decodePayload(this.jwt)
            Timber.d("Deserializing SHC payload $payload")
            // Unknown JSON keys are ignored so extra claims don't fail, while a
            // SerializationException is rewrapped as InvalidVerifiableCredential.
            val format = Json { ignoreUnknownKeys = true }
            val decoded = try {
                format.decodeFromString<SMARTHealthCardJWTPayload>(payload)
            } catch (e: SerializationException) {
                Timber.w(e, "SerializationException")
                throw VerifiableCredentialException.InvalidVerifiableCredential("JSON Deserialization Failed", e)
            }
            this.payload = decoded
            return decoded
        }
    }
}
