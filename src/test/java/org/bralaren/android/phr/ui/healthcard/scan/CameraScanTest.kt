package org.bralaren.android.phr.ui.healthcard.scan

import android.Manifest
import android.hardware.Camera
import android.view.SurfaceView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.bralaren.android.phr.R
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.awaitValue
import org.bralaren.android.phr.idleUntil
import org.bralaren.android.phr.util.getVmFactory
import org.bralaren.commonhealth.commontrust.util.HealthCardContents
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.healthcards.HealthCardIssuerServer

/** The scanner screen (J39) reads a card's QR code from the camera's preview frames and accepts the card. */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class CameraScanTest {
    private val issuer = HealthCardIssuerServer.start()

    @After
    fun stop() = issuer.close()

    /**
     * A preview frame (NV21, the camera's default: luminance, then grey chroma) showing [text] as a QR code drawn by zxing's
     * encoder over two thirds of its height, as a card held before the camera (drawn over the whole height, one card in
     * four misses zxing's finder-pattern search).
     */
    private fun frame(text: String, size: Camera.Size): ByteArray {
        val (width, height) = size.width to size.height
        val qr = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, minOf(width, height) * 2 / 3, minOf(width, height) * 2 / 3)
        return ByteArray(width * height * 3 / 2) { i ->
            val (x, y) = i % width to i / width
            if (i >= width * height) 128.toByte() else if (x < qr.width && y < qr.height && qr[x, y]) 0 else 255.toByte()
        }
    }

    @Test
    fun aCardsQRCodeShownToTheCameraIsAccepted() {
        TestBackend.startHost()
        TestBackend.server
        val card = issuer.issueCard("""{"resourceType":"Bundle","type":"collection","entry":[{"resource":{"resourceType":"Immunization","status":"completed"}}]}""")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val scanner = VCScannerFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, scanner).commitNow()
        Navigation.setViewNavController(scanner.requireView(), NavController(activity))

        // The preview surface comes up, so the screen opens the camera (off the main thread) and, once it scans, takes its frames.
        scanner.surfaceCreated(scanner.requireView().findViewById<SurfaceView>(R.id.camera_preview).holder)
        val scanning = BaseScannerFragment::class.java.getDeclaredField("scanning").apply { isAccessible = true }
        idleUntil { scanning.getBoolean(scanner) }
        val camera = BaseScannerFragment::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(scanner) as Camera
        shadowOf(camera).invokePreviewCallback(frame(HealthCardIssuerServer.qrText(card), camera.parameters.previewSize))

        val verifier = ViewModelProvider(activity, activity.getVmFactory())[VerifierViewModel::class.java]
        val accepted = verifier.verifiedResult.awaitValue { true }
        assertEquals(card, (accepted.contents as HealthCardContents.VC).smartHealthCardVerifiableCredential.jwt)
    }
}
