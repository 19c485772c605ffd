package org.bralaren.android.phr.ui.healthcard.scan

import android.Manifest
import android.hardware.Camera
import android.os.Looper
import android.view.SurfaceView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.ui.Screens.click
import org.bralaren.commonhealth.commontrust.qrcodegenerator.SMARTHealthCardQRCodeGenerator
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential
import kotlin.random.Random
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.healthcards.HealthCardIssuerServer

/** The scanner screen reads a card's QR codes from the camera's preview frames, one part after another, whichever part it sees again, and shows the card to confirm. */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class CameraScanTest {
    private val issuer = HealthCardIssuerServer.start()

    @After
    fun stop() = issuer.close()

    /**
     * A preview frame (NV21, the camera's default: luminance, then grey chroma) showing [text] as a QR code drawn by zxing's
     * encoder over two thirds of its height, as a card held before the camera (drawn over the whole height, one card in
     * four misses zxing's finder-pattern search); compact, as a card's code is: its digits in numeric mode.
     */
    private fun frame(text: String, size: Camera.Size): ByteArray {
        val (width, height) = size.width to size.height
        val qr = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, minOf(width, height) * 2 / 3, minOf(width, height) * 2 / 3, mapOf(EncodeHintType.QR_COMPACT to true))
        return ByteArray(width * height * 3 / 2) { i ->
            val (x, y) = i % width to i / width
            if (i >= width * height) 128.toByte() else if (x < qr.width && y < qr.height && qr[x, y]) 0 else 255.toByte()
        }
    }

    @Test
    fun aCardPrintedAsTwoQRCodesIsReadFromTheCameraPartByPartThenConfirmedAndStored() {
        Screens.onboarded("Ada", "246801")
        shadowOf(Screens.app).grantPermissions(Manifest.permission.CAMERA)
        // A note long enough that the card's JWS takes two QR codes (shc:/1/2/..., shc:/2/2/...).
        val note = Random(7).nextBytes(700).joinToString("") { "%02x".format(it) }
        val card = issuer.issueCard("""{"resourceType":"Bundle","type":"collection","entry":[{"resource":{"resourceType":"Immunization","status":"completed","note":[{"text":"$note"}]}}]}""")
        val parts = SMARTHealthCardQRCodeGenerator().toPayloads(SMARTHealthCardVerifiableCredential(card))
        assertEquals(2, parts.size)

        val activity = Screens.addCardScreen()
        Screens.dashboardScreen(activity).click(R.id.scanQrItem)
        activity.await { Screens.dashboardAt(activity) == R.id.wallet_scan_dest }
        val scanner = Screens.dashboardScreen(activity) as VCScannerFragment
        // The preview surface comes up, so the screen opens the camera (off the main thread) and, while it scans, takes its frames.
        scanner.surfaceCreated(scanner.requireView().findViewById<SurfaceView>(R.id.camera_preview).holder)
        val scanning = BaseScannerFragment::class.java.getDeclaredField("scanning").apply { isAccessible = true }
        val camera = BaseScannerFragment::class.java.getDeclaredField("camera").apply { isAccessible = true }
        activity.await { scanning.getBoolean(scanner) }
        shadowOf(Looper.getMainLooper()).idle()
        // As a camera held on each code delivers it: part 1 in three frames, then part 2 in two.
        listOf(parts[0], parts[0], parts[0], parts[1], parts[1]).forEachIndexed { index, part ->
            // The next frame once the screen has taken the one before and scans again (the last comes straight after).
            if (index < 4) activity.await { scanning.getBoolean(scanner) }
            val open = camera.get(scanner) as Camera
            shadowOf(open).invokePreviewCallback(frame(part, open.parameters.previewSize))
        }

        assertEquals(listOf(card), Screens.acceptShownCard(activity))
    }
}
