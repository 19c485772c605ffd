/*
 * Shows the camera preview on a SurfaceView and decodes QR codes from its frames with ZXing.
 * Scanning needs three things at once: camera permission, a live surface and a resumed fragment.
 * onResume, the permission callback and surfaceCreated each call startScanning, and the call that
 * finds all three opens the camera. onPause and surfaceDestroyed release it. The first code read
 * turns frame decoding off and goes to handleScannedBarcode; it stays off until startScanning runs
 * again. Text confirmed in the input field is posted as a ScanResult.Url to the activity-scoped
 * ScanResultViewModel.
 */
package org.bralaren.android.phr.ui.healthcard.scan

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bralaren.android.phr.R
import org.bralaren.commonhealth.commontrust.barcodescanner.ScannedBarcode
import timber.log.Timber

/**
 * A screen that reads QR codes from the device camera with ZXing and hands each one to
 * handleScannedBarcode. A code can also be typed or pasted into the input field.
 */
@Suppress("DEPRECATION")
abstract class BaseScannerFragment : Fragment(), SurfaceHolder.Callback, Camera.PreviewCallback {

    private lateinit var passcodeInput: EditText
    private lateinit var progressView: View
    /**
     * Null from surfaceDestroyed until the next surfaceCreated; startScanning does nothing while
     * it is null.
     */
    private var surfaceHolder: SurfaceHolder? = null
    /**
     * Opened on the first successful startScanning and reused until releaseCamera sets it back to
     * null.
     */
    private var camera: Camera? = null
    /**
     * Gates onPreviewFrame, so frames are ignored before a start and after a read.
     */
    private var scanning = false
    /**
     * The permission is asked once per fragment instance, so a denial is not asked again on every
     * resume.
     */
    private var permissionRequested = false
    /**
     * One reader is shared by all frames and reset after each decode attempt.
     */
    private val reader = QRCodeReader()
    private val scanResultViewModel: ScanResultViewModel by activityViewModels()

    /**
     * On a grant scanning starts; on a denial the camera stays off.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted -> if (granted) lifecycleScope.launch { startScanning() } }

    abstract fun handleScannedBarcode(barcode: ScannedBarcode)

    fun getPasscodeInput(): EditText = passcodeInput

    fun getResultViewModel(): ScanResultViewModel = scanResultViewModel

    fun requireProgressView(): View = progressView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_vc_scanner, container, false)
        passcodeInput = view.findViewById(R.id.passcode_input)
        progressView = view.findViewById(R.id.scanner_progress)
        view.findViewById<SurfaceView>(R.id.camera_preview).holder.addCallback(this)
        // Only the Done action with non-blank trimmed text posts a result; returning false leaves
        // every other action to the default handling.
        passcodeInput.setOnEditorActionListener { _, actionId, _ ->
            val text = passcodeInput.text.toString().trim()
            if (actionId == EditorInfo.IME_ACTION_DONE && text.isNotEmpty()) {
                scanResultViewModel.post(ScanResult.Url(text, null))
                true
            } else false
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // If permission is already granted, scanning starts right away.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            lifecycleScope.launch { startScanning() }
        } else if (!permissionRequested) {
            permissionRequested = true
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * The camera is released on every pause, so it is not held while the screen is in the
     * background.
     */
    override fun onPause() {
        releaseCamera()
        super.onPause()
    }

    /**
     * Runs on the main thread whatever the caller's context, so camera calls and flag changes are
     * made in one place. It returns early without a surface or when the fragment is not resumed.
     */
    suspend fun startScanning() = withContext(Dispatchers.Main) {
        val holder = surfaceHolder ?: return@withContext
        if (!isResumed) return@withContext
        // An open camera is reused. Camera.open throws a RuntimeException when the camera cannot
        // be opened, and returns null when the device has no back-facing camera; both end the
        // call.
        val opened = camera ?: try {
            Camera.open()
        } catch (e: RuntimeException) {
            Timber.w(e, "Camera unavailable")
            null
        } ?: return@withContext
        camera = opened
        opened.setPreviewDisplay(holder)
        opened.setPreviewCallback(this@BaseScannerFragment)
        opened.startPreview()
        scanning = true
    }

    /**
     * Stops the preview but keeps the camera open, unlike releaseCamera.
     */
    suspend fun stopScanning() = withContext(Dispatchers.Main) {
        scanning = false
        camera?.setPreviewCallback(null)
        camera?.stopPreview()
    }

    private fun releaseCamera() {
        scanning = false
        camera?.setPreviewCallback(null)
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceHolder = holder
        lifecycleScope.launch { startScanning() }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        surfaceHolder = holder
    }

    /**
     * Without a surface the preview cannot run, so the camera is freed as well.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceHolder = null
        releaseCamera()
    }

    /** Looks for a QR code in each preview frame until one is read. */
    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        // The camera's preview size gives the dimensions used to read the frame.
        if (!scanning || data == null || camera == null) return
        val size = camera.parameters.previewSize
        // The frame is read as luminance over its full width and height, with no cropping and no
        // mirroring.
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        val text = try {
            reader.decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            // A frame with no readable code is skipped, and the next frame is tried.
            return
        } finally {
            // Runs whether or not the decode worked, so the reader starts clean on the next frame.
            reader.reset()
        }
        // Turned off before the handoff, so later frames cannot deliver the same code again.
        scanning = false
        handleScannedBarcode(
            if (text.startsWith("http://") || text.startsWith("https://") || text.startsWith("shlink:/")) ScannedBarcode.URL(text)
            else ScannedBarcode.Text(text)
        )
    }
}
