/*
 * Turns one link string into a one-element list of Bitmaps. The link is wrapped in a list, and
 * each entry goes through createQRCode, whose result yields the Bitmap through x(0). A b_2 thrown
 * while the c is built is logged and rethrown as PayloadTooLarge, so callers only need to handle
 * that type.
 */
package org.bralaren.commonhealth.commontrust.qrcodegenerator

import android.graphics.Bitmap

import D3.b_2
import D3.c
import D3.d_2

import timber.log.Timber

class SHLCardQRCodeGenerator {

    @Throws(QRCodeGeneratorException.PayloadTooLarge::class)
    fun generateQRCodes(shlLink: String): List<Bitmap> = toSingleLinkList(shlLink)
        .map { link -> createQRCode(link).x(0) }

    companion object {
        @Throws(QRCodeGeneratorException.PayloadTooLarge::class)
        fun createQRCode(link: String): c {
            val result: c?
            try {
                result = c.i(
                    d_2.e(link),
                    c.a_2.HIGH,
                    1, 22, -1, true
                )
            } catch (exception: b_2) {
                Timber.b(exception)
                throw QRCodeGeneratorException.PayloadTooLarge(
                    "SMART Health Card QR code payload too large",
                    exception
                )
            }
            Timber.a("QR Code version is ${result.a}")
            return result
        }

        /**
         * Always yields exactly one element, because the link is never split.
         */
        fun toSingleLinkList(link: String) = listOf(link)
    }
}
