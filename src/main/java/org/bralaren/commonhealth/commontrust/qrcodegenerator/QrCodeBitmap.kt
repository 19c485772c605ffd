/*
 * Draws a QrCode into a Bitmap, one pixel per module, dark modules black and light ones white,
 * with a light border of the given number of modules on each side. The generators call it on the
 * codes they build.
 */
package org.bralaren.commonhealth.commontrust.qrcodegenerator

import android.graphics.Bitmap
import android.graphics.Color
import io.nayuki.qrcodegen.QrCode

fun QrCode.toBitmap(border: Int): Bitmap {
    val width = size + border * 2
    val pixels = IntArray(width * width) { index ->
        if (getModule(index % width - border, index / width - border)) Color.BLACK else Color.WHITE
    }
    return Bitmap.createBitmap(pixels, width, width, Bitmap.Config.ARGB_8888)
}
