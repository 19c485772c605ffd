/*
 * Turns one link string into a one-element list of Bitmaps. The link is wrapped in a list, and
 * each entry goes through createQRCode, whose result yields the Bitmap through toBitmap(0). A DataTooLongException thrown
 * while the QrCode is built is logged and rethrown as PayloadTooLarge, so callers only need to handle
 * that type.
 */
package org.bralaren.commonhealth.commontrust.qrcodegenerator

import android.graphics.Bitmap

import io.nayuki.qrcodegen.DataTooLongException
import io.nayuki.qrcodegen.QrCode
import io.nayuki.qrcodegen.QrSegment

import timber.log.Timber

class SHLCardQRCodeGenerator {

    @Throws(QRCodeGeneratorException.PayloadTooLarge::class)
    fun generateQRCodes(shlLink: String): List<Bitmap> = toSingleLinkList(shlLink)
        .map { link -> createQRCode(link).toBitmap(0) }

    companion object {
        @Throws(QRCodeGeneratorException.PayloadTooLarge::class)
        fun createQRCode(link: String): QrCode {
            val result: QrCode?
            try {
                result = QrCode.encodeSegments(
                    QrSegment.makeSegments(link),
                    QrCode.Ecc.HIGH,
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
         * Always yields exactly one element, because the link is never split.
         */
        fun toSingleLinkList(link: String) = listOf(link)
    }
}
