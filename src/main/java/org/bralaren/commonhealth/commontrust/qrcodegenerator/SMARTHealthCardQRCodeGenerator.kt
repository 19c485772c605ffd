/*
 * Converts a SMART Health Card credential's JWS into QR payload strings or Bitmaps.
 * toQRPrefixAndDataList has JWSNumericEncodingHelper split the jwt and encode it as digits, then
 * attaches an shc:/ prefix to each piece. toPayloads concatenates each prefix with its digits.
 * toQRCodes instead passes each pair to createQRCode, which logs any DataTooLongException and rethrows it as
 * PayloadTooLarge. Both conversions reject any other credential type before doing work, which
 * matches canHandle.
 */
package org.bralaren.commonhealth.commontrust.qrcodegenerator

import android.graphics.Bitmap

import io.nayuki.qrcodegen.DataTooLongException
import io.nayuki.qrcodegen.QrCode
import io.nayuki.qrcodegen.QrSegment

import androidx.annotation.VisibleForTesting

import org.bralaren.commonhealth.commontrust.util.JWSNumericEncodingHelper
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential
import org.bralaren.commonhealth.commontrust.verifiablecredentials.VerifiableCredential
import org.bralaren.commonhealth.commontrust.verifiablecredentials.VerifiableCredentialException

import timber.log.Timber

class SMARTHealthCardQRCodeGenerator: VerifiableCredentialQRCodeGenerator {
    override fun canHandle(verifiableCredential: VerifiableCredential): Boolean
        = verifiableCredential is SMARTHealthCardVerifiableCredential

    @Throws(
        QRCodeGeneratorException.PayloadTooLarge::class,
        VerifiableCredentialException.InvalidVerifiableCredential::class
    )
    override fun toQRCodes(
        verifiableCredential: VerifiableCredential
    ): List<Bitmap> {
        // The type check also smart-casts the credential, so it can be passed to
        // toQRPrefixAndDataList, which takes SMARTHealthCardVerifiableCredential.
        if (verifiableCredential !is SMARTHealthCardVerifiableCredential) {
            throw VerifiableCredentialException.InvalidVerifiableCredential(
                "Invalid VC type. Must be SMARTHealthCardVerifiableCredential"
            )
        }
        // Each pair becomes one Bitmap through toBitmap(0), so the list holds as many images as splitJws
        // produced pieces.
        return toQRPrefixAndDataList(verifiableCredential).map { qrPrefixAndData ->
            createQRCode(qrPrefixAndData).toBitmap(0)
        }
    }

    @Throws(VerifiableCredentialException.InvalidVerifiableCredential::class)
    override fun toPayloads(verifiableCredential: VerifiableCredential): List<String> {
        if (verifiableCredential !is SMARTHealthCardVerifiableCredential) {
            throw VerifiableCredentialException.InvalidVerifiableCredential(
                "Invalid VC type. Must be SMARTHealthCardVerifiableCredential"
            )
        }
        // Gives the same prefix-plus-digits text, for example "shc:/" followed by digits, without
        // building any image.
        return toQRPrefixAndDataList(verifiableCredential).map { qrPrefixAndData ->
            "${qrPrefixAndData.prefix}${qrPrefixAndData.numeric}"
        }
    }

    companion object {
        /**
         * Shared by every code this generator builds.
         */
        private val ERROR_CORRECTION_LEVEL = QrCode.Ecc.LOW

        @Throws(QRCodeGeneratorException.PayloadTooLarge::class)
        fun createQRCode(qrPrefixAndData: QRPrefixAndData): QrCode {
            val result: QrCode?
            try {
                result = QrCode.encodeSegments(
                    // The prefix goes into a byte segment, the numeric encoded JWS into a numeric segment
                    listOf(
                        QrSegment.makeBytes(qrPrefixAndData.prefix.toByteArray(Charsets.UTF_8)),
                        QrSegment.makeNumeric(qrPrefixAndData.numeric)
                    ),
                    ERROR_CORRECTION_LEVEL,
                    1, 22, -1, true
                )
            } catch (exception: DataTooLongException) {
                Timber.e(exception)
                throw QRCodeGeneratorException.PayloadTooLarge(
                    "SMART Health Card QR code payload too large",
                    exception
                )
            }
            Timber.d("QR Code version is ${result.version}")
            return result
        }

        /**
         * A jwt that fails the JWS pattern makes splitJws throw MalformedInput. With
         * maxSingleLength 1195, a 1195-character JWS stays one piece. A 1196-character JWS gets
         * chunkCount 2 (1196/1191 is 1, remainder 5), so it becomes two 598-character pieces of
         * 1196 digits each.
         */
        fun toQRPrefixAndDataList(verifiableCredential: SMARTHealthCardVerifiableCredential)
            = JWSNumericEncodingHelper.splitJws(
                jwsString = verifiableCredential.jwt,
                maxSingleLength = 1195,
                maxSegmentLength = 1191
            ).let { list->
                when(list.size) {
                    // A single piece gets the bare shc:/ prefix, with no index or count.
                    1 -> {
                        listOf(
                            QRPrefixAndData(prefix = "shc:/", numeric = list[0])
                        )
                    }
                    else -> {
                        // Pieces are numbered from 1 in the order splitJws returned them. For
                        // three pieces the prefixes are shc:/1/3/, shc:/2/3/ and shc:/3/3/.
                        val max = list.size
                        (0 until max).map { index ->
                            QRPrefixAndData(
                                prefix = "shc:/${index+1}/$max/",
                                numeric = list[index]
                            )
                        }
                    }
                }
            }

        /**
         * Holds the UTF-8 prefix text and its digit string as separate fields, because
         * createQRCode puts them in two different segments, while toPayloads just joins them.
         */
        @VisibleForTesting
        data class QRPrefixAndData(
            val prefix: String,
            val numeric: String
        )
    }
}
