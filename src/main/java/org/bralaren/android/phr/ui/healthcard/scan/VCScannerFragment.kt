/*
 * Runs the health-card scanning screen. Scanned barcodes are passed to the scanner view model on
 * its coroutine scope, and the fragment watches that model's state stream for password-protected
 * links, finished scans and multi-code progress. Finished scans are turned into validator results.
 * If one card is accepted it is posted to the activity-scoped verifier view model and the app
 * moves to the verified-result screen; otherwise it moves to passcode entry. Any scanner exception
 * or invalid credential ends in a non-cancelable error dialog, and its OK button acknowledges the
 * error and starts scanning again.
 */
package org.bralaren.android.phr.ui.healthcard.scan

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import org.bralaren.android.phr.ui.util.ViewModelFactories
import org.bralaren.android.phr.ui.healthcard.FragmentDialogs
import org.bralaren.android.phr.ui.util.FragmentNavigation
import org.bralaren.android.phr.widget.DialogView
import kotlinx.coroutines.launch
import org.bralaren.android.phr.PhrViewModel
import org.bralaren.android.phr.R
import org.bralaren.android.phr.model.PendingAction
import org.bralaren.android.phr.ui.healthcard.healthlink.HealthLinkViewModel
import org.bralaren.android.phr.ui.healthcard.healthlink.IngestIpsInput
import org.bralaren.commonhealth.commontrust.util.HealthCardContents
import org.bralaren.commonhealth.commontrust.barcodescanner.ScannedBarcode
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.BarcodeScannerException
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.BarcodeScannerState
import org.bralaren.commonhealth.commontrust.verifiablecredentials.VerifiableCredentialException
import timber.log.Timber

class VCScannerFragment : BaseScannerFragment() {

    /**
     * Scoped to this fragment, so scan state is dropped with the fragment rather than shared with
     * other screens.
     */
    private val scannerModel: ScannerViewModel by viewModels { ViewModelFactories.create(this) }

    /**
     * Scoped to the activity, so the accepted result posted here is still available to the
     * verified-result screen after navigation.
     */
    private val verifierModel: VerifierViewModel by activityViewModels { ViewModelFactories.create(this) }
    /** Holds a link received from outside (pasted or opened with the app) to be checked here. */
    private val phrViewModel: PhrViewModel by activityViewModels { ViewModelFactories.create(this) }
    /** Takes a health link's FHIR file (an IPS) to its ingest screen. */
    private val healthLinkViewModel: HealthLinkViewModel by activityViewModels { ViewModelFactories.create(this) }

    override fun onResume() {
        super.onResume()
        FragmentDialogs.resume(this)
    }

    /**
     * Runs before super.onPause, the mirror of onResume, which runs after super.onResume.
     */
    override fun onPause() {
        FragmentDialogs.pause(this)
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Copies any text the scanner view model publishes into the passcode input field.
        getScannerViewModel().scannedText().observe(viewLifecycleOwner) { text ->
            getPasscodeInput().setText(text)
        }
        // Restarts the scanner every time the view is created, including on return from another
        // screen, before the state observer is attached.
        getScannerViewModel().restartScan(requireContext())
        observeScanState()
        // Each result is cleared before it is handled, so it is consumed once. Only URL results
        // lead to a scan; all other kinds are dropped.
        getResultViewModel().results().observe(viewLifecycleOwner) { scanResult ->
            getResultViewModel().clearResult(null)
            when (scanResult) {
                is ScanResult.Url -> handleScannedBarcode(ScannedBarcode.URL(scanResult.resolvedUrl ?: scanResult.url))
                else -> {} // Ignore any unhandled cases.
            }
        }
        // A received link is checked as if it had been scanned, once.
        phrViewModel.pendingAction.observe(viewLifecycleOwner) { action ->
            val payload = (action as? PendingAction.ScanQrCode)?.payload ?: return@observe
            phrViewModel.clearPendingAction()
            // A card's shc:/ text is read as scanned text; a health link as a URL.
            handleScannedBarcode(if (payload.startsWith("shc:/", true)) ScannedBarcode.Text(payload) else ScannedBarcode.URL(payload))
        }

        view.findViewById<ImageView>(R.id.back).setOnClickListener { onBackButtonClicked(this, it) }
    }

    /**
     * Shows the progress view, then hands the barcode to the view model. Only
     * BarcodeScannerException is caught. On that exception the progress view is hidden and
     * stopping runs in its own coroutine, so the error dialog appears without waiting for the stop
     * to finish.
     */
    override fun handleScannedBarcode(barcode: ScannedBarcode) {
        getScannerViewModel().viewModelScope.launch {
            try {
                requireProgressView().visibility = View.VISIBLE
                // A part of a card printed as several QR codes was read, a new one or one seen again: scanning goes on
                // for the next part (the progress state stays equal from part to part, so its observers hear of it once).
                if (getScannerViewModel().handleBarcode(requireContext(), barcode) is BarcodeScannerState.MultiQRProgress) {
                    requireProgressView().visibility = View.GONE
                    startScanning()
                }
            } catch (e: BarcodeScannerException) {
                requireProgressView().visibility = View.GONE
                Timber.e(e)
                getScannerViewModel().viewModelScope.launch {
                    stopScanning()
                }
                showScanException(e)
            }
        }
    }

    /**
     * The caller must have finished a scan. All results are validated together, and one invalid
     * credential rejects the whole batch.
     */
    private fun processScannedVcs() {
        getScannerViewModel().reset()

        getScannerViewModel().viewModelScope.launch {
            stopScanning()
            // The finally block hides the progress view both on success and when scanVcs throws.
            val vcList = try {
                getScannerViewModel().scanVcs(requireContext())
            } catch (e: BarcodeScannerException) {
                getScannerViewModel().clearScanState(requireContext())
                Timber.e(e)
                showErrorDialog(requireContext().getString(R.string.error_dialog_message_default))
                // Leaves the coroutine because vcList has no value on this path.
                return@launch
            } finally {
                requireProgressView().visibility = View.GONE
            }
            // Only the first invalid result's failure picks the message. For example, [Accepted,
            // Invalid(Expired)] shows the expired-certificate dialog and does not navigate.
            val invalidVcs = vcList.filterIsInstance<ValidatorResult.Invalid>()
            if (invalidVcs.isEmpty()) {
                handleValidatorResults(vcList)
            } else {
                Timber.d("Found invalid VC in scan:")
                invalidVcs.forEach{ Timber.d("Invalid VC: $it ${it.failure}")}
                getScannerViewModel().clearScanState(requireContext())
                showErrorDialog(getVerificationErrorMessage(invalidVcs.first().failure))
            }
        }
    }

    private fun showScanException(e: BarcodeScannerException) {
        val context = requireContext()
        // The when has no else branch, so any new exception subtype must be given a message here
        // before the code compiles.
        val errorMessage = when (e) {
            is BarcodeScannerException.AlreadyInProgress -> "AlreadyInProgress" + context.getString(R.string.error_dialog_message_default)
            is BarcodeScannerException.CannotFetchSHL -> context.getString(R.string.error_dialog_message_default)
            is BarcodeScannerException.CannotFetchVC -> context.getString(R.string.error_dialog_message_default)
            is BarcodeScannerException.CannotFetchSHLManifest -> context.getString(R.string.error_dialog_message_shl_manifest_unavailable)
            is BarcodeScannerException.DeviceDoesntSupportSMARTHealthLinks -> context.getString(R.string.error_dialog_message_smart_health_link_not_decodable)
            is BarcodeScannerException.HandlerNotFound -> context.getString(R.string.error_dialog_message_shc_qr_not_recognized)
            is BarcodeScannerException.InvalidHandler -> context.getString(R.string.error_dialog_message_default)
            is BarcodeScannerException.InvalidState -> context.getString(R.string.error_dialog_message_default)
            is BarcodeScannerException.InvalidSHL -> context.getString(R.string.error_dialog_message_shl_invalid)
            is BarcodeScannerException.MalformedQRCode -> context.getString(R.string.error_dialog_message_shc_qr_not_recognized)
            is BarcodeScannerException.MultipleHandlersFound -> context.getString(R.string.error_dialog_message_default)
            is BarcodeScannerException.SHLProbablyExpired -> context.getString(R.string.error_dialog_message_shc_expired)
            is BarcodeScannerException.PasswordedSHLByFileNotSupported -> context.getString(R.string.currently_unsupported_shl_instructions)
        }
        showErrorDialog(errorMessage)
    }

    private fun getScannerViewModel(): ScannerViewModel = scannerModel

    private fun getVerifierViewModel(): VerifierViewModel = verifierModel

    /**
     * Maps each failure kind to a message resource. Network failures are split by cause:
     * connection and no-connectivity errors show the network message, and every other cause shows
     * the cannot-verify message.
     */
    private fun getVerificationErrorMessage(verificationFailure: VerificationFailure): String {
        return requireContext().run {
            // This return leaves getVerificationErrorMessage directly, not just the run block.
            return when (verificationFailure) {
                is VerificationFailure.Malformed -> getString(R.string.error_dialog_message_shc_qr_not_recognized)
                is VerificationFailure.Expired -> getString(R.string.error_dialog_verify_cert_expired)
                is VerificationFailure.Revoked -> getString(R.string.error_dialog_verify_cert_revoked)
                is VerificationFailure.Tampered -> getString(R.string.error_dialog_verify_cert_tampered)
                is VerificationFailure.Unknown -> getString(R.string.error_dialog_verify_cannot_verify)
                is VerificationFailure.Unsupported -> getString(R.string.error_dialog_verify_cert_untrusted)
                is VerificationFailure.Untrusted -> getString(R.string.error_dialog_verify_cert_untrusted)
                is VerificationFailure.Network -> when (verificationFailure.cause) {
                    is VerifiableCredentialException.CannotPerformVerification.ConnectionError,
                    is VerifiableCredentialException.CannotPerformVerification.NoConnectivityError -> getString(R.string.error_dialog_message_network_issue)
                    else -> getString(R.string.error_dialog_verify_cannot_verify)
                }
            }
        }
    }

    /**
     * Only the first accepted card is posted and shown. When there is none, every Passcode
     * result's label is passed to passcode entry, starting at index 0. For example, two Passcode
     * results labelled A and B give ["A", "B"]. An empty list also goes to passcode entry, with an
     * empty label array.
     */
    private fun handleValidatorResults(validatorResultList: List<ValidatorResult>) {
        val validCards = validatorResultList.filterIsInstance<ValidatorResult.Accepted>()
        if (validCards.isNotEmpty()) {
            // postValue delivers on the main thread later, so the value may land after navigation
            // has started.
            getVerifierViewModel().verifiedResult.postValue(validCards.first())
            (validCards.first().contents as? HealthCardContents.FHIR)?.let { healthLinkViewModel.ingestResult.value = IngestIpsInput.Payload(it.decryptedSMARTHealthLinkCompletedPayload) }
            FragmentNavigation.navigate(this, ScanNavigation.toVerifiedResult(validCards.first()))
        } else {
            val missingDocumentLabels = validatorResultList
                .filterIsInstance<ValidatorResult.Passcode>()
                .map { it.prompt.label }
                .toTypedArray()
            FragmentNavigation.navigate(
                this, ScanNavigation.toPasscodeEntry(
                    0,
                    missingDocumentLabels,
                    getScannerViewModel().getDocumentTypes()
                )
            )
        }
    }


    private fun observeScanState() {
        getScannerViewModel().state().observe(viewLifecycleOwner) { scanState ->
            Timber.d("Barcode State change " + scanState!!::class.java.simpleName)
            when (scanState) {
                is BarcodeScannerState.SHLinkPasswordRequired -> {
                    Timber.d("Barcode " + scanState.barcode)
                    // Scanning stops before the dialog so no further codes are read while the user
                    // types.
                    getScannerViewModel().viewModelScope.launch {
                        stopScanning()
                    }
                    showPasswordDialog(scanState)
                }
                is BarcodeScannerState.SHLinkPasscodeReceived -> {
                    // A state carrying the typed password feeds its barcode back through
                    // handleScannedBarcode, which shows progress and resubmits it to the view
                    // model.
                    handleScannedBarcode(scanState.barcode)
                }
                is BarcodeScannerState.CompletedSHC, is BarcodeScannerState.CompletedSHL -> {
                    getScannerViewModel().viewModelScope.launch {
                        try {
                            // isReadyToVerify may itself throw BarcodeScannerException, which is
                            // why it sits inside this try. processScannedVcs launches its own
                            // coroutine and handles its own errors.
                            if (getScannerViewModel().isReadyToVerify()) {
                                processScannedVcs()
                            }
                        } catch (e: BarcodeScannerException) {
                            Timber.e(e)
                            getScannerViewModel().viewModelScope.launch {
                                stopScanning()
                            }
                            showScanException(e)
                        }
                    }
                }
                else -> {}
            }
        }
    }

    private fun onBackButtonClicked(fragment: VCScannerFragment, button: View) {
        fragment.findNavController().popBackStack()
    }

    /**
     * The dialog is not cancelable, so it closes only through OK or Cancel, and each of those
     * restores a scan path.
     */
    private fun showPasswordDialog(scanState: BarcodeScannerState.SHLinkPasswordRequired) {
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setTitle(R.string.password_dialog_title)

        val inflater = LayoutInflater.from(context)
        // The fragment root is given only for layout parameters; attachToRoot is false, so the
        // dialog owns the view.
        val promptsView = inflater.inflate(R.layout.password_dialog, this.view as ViewGroup?, false)

        val userInput = promptsView.findViewById<EditText>(R.id.password_input)

        dialogBuilder.setView(promptsView)

        dialogBuilder.setPositiveButton(R.string.ok) { di, _ ->
            onPasswordConfirmed(
                promptsView,
                this,
                scanState,
                userInput,
                di
            )
        }
        dialogBuilder.setNegativeButton(android.R.string.cancel) { di, _ ->
            onPasswordCancelled(
                this,
                di
            )
        }
        dialogBuilder.setCancelable(false)
        dialogBuilder.show()
    }

    private fun onPasswordConfirmed(
        promptsView: View,
        fragment: VCScannerFragment,
        scanState: BarcodeScannerState.SHLinkPasswordRequired,
        userInput: EditText,
        di: DialogInterface
    ) {
        // The keyboard is hidden using the dialog view's window token before the dialog is
        // dismissed.
        val inputMethodManager =
            promptsView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager


        inputMethodManager.hideSoftInputFromWindow(
            promptsView.windowToken,
            0
        )
        // Sends the original barcode together with the typed password. The state observer handles
        // this state by resubmitting the barcode.
        fragment.getScannerViewModel()
            .sendEvent(
                BarcodeScannerState.SHLinkPasscodeReceived(
                    barcode = scanState.barcode,
                    passcode = userInput.text.toString()
                )
            )
        di.dismiss()
    }

    /**
     * Hides the progress view, resets the scanner and starts scanning again, so the
     * password-protected link is abandoned.
     */
    private fun onPasswordCancelled(fragment:VCScannerFragment, di: DialogInterface) {
        fragment.requireProgressView().visibility = View.GONE
        fragment.getScannerViewModel().restartScan(fragment.requireContext())
        fragment.getScannerViewModel().viewModelScope.launch {
            fragment.startScanning()
        }
        di.cancel()
    }

    /**
     * The dialog is not cancelable, so OK is the only way out. OK acknowledges the error first and
     * then starts scanning, in that order, inside one coroutine.
     */
    private fun showErrorDialog(errorMessage: String) {
        requireContext().apply {
            FragmentDialogs.show(
                this@VCScannerFragment,
                DialogView.DialogViewBuilder(this@apply)
                    .setTitleResId(R.string.error_dialog_title)
                    .setMessageText(errorMessage)
                    .setPositiveButton(R.string.ok) { getScannerViewModel().viewModelScope.launch {
                        getScannerViewModel().acknowledgeError()
                        startScanning()
                    }}
                    .setCancelable(false)
                    .create(),
                true
            )
        }
    }
}
