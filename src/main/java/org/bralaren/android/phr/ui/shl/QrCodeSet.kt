package org.bralaren.android.phr.ui.shl

import org.bralaren.commonhealth.commontrust.qrcodegenerator.SHLCardQRCodeGenerator

/**
 * The QR codes of one smart health link, each as an SVG document; an empty set means the codes
 * are still being made.
 */
data class QrCodeSet(val codes: List<String>) {
    companion object {
        /** One black-on-white SVG code per link part, eight pixels a module. */
        fun fromLink(link: String): QrCodeSet = QrCodeSet(SHLCardQRCodeGenerator.toSingleLinkList(link).map { part ->
            val qrCode = SHLCardQRCodeGenerator.createQRCode(part)
            val size = qrCode.size
            val svg = StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 $size $size\" ")
                .append("width=\"${size * 8}\" height=\"${size * 8}\"><rect width=\"$size\" height=\"$size\" fill=\"#FFFFFF\"/><path d=\"")
            for (y in 0 until size) for (x in 0 until size) if (qrCode.getModule(x, y)) svg.append("M$x,${y}h1v1h-1z")
            svg.append("\" fill=\"#000000\"/></svg>").toString()
        })
    }
}
