/*
 * Wraps one barcode scanner state machine, made once by the factory, exposes its state flow as
 * LiveData, and checks the cards of a completed scan with the verifier. The fragment feeds each
 * barcode to handleBarcode, which records the barcode's text and advances the machine. Once
 * isReadyToVerify reports a completed state, scanVcs loads the contents and turns each into a
 * ValidatorResult. restartScan, clearScanState and acknowledgeError all reset the machine, while
 * reset only clears the document types kept from the last scanVcs call.
 */
package org.bralaren.android.phr.ui.healthcard.scan

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import org.bralaren.commonhealth.commontrust.barcodescanner.ScannedBarcode
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.BarcodeScannerState
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.BarcodeScannerStateMachineFactory
import org.bralaren.commonhealth.commontrust.util.HealthCardContents
import org.bralaren.commonhealth.commontrust.verifiablecredentials.VerifiableCredentialException
import org.bralaren.commonhealth.commontrust.verifiablecredentials.verifier.VerifiableCredentialVerifier

/**
 * Drives the barcode scanner state machine for VCScannerFragment and checks the cards it
 * completes.
 */
class ScannerViewModel(
    stateMachineFactory: BarcodeScannerStateMachineFactory,
    private val verifier: VerifiableCredentialVerifier,
) : ViewModel() {

    /**
     * One machine per view model; every reset and state change below goes to this instance.
     */
    private val stateMachine = stateMachineFactory.create()
    /**
     * Collected from the machine's flow while observed; handleBarcode reads stateMachine.state
     * directly instead, so its return value does not wait on this collection.
     */
    private val state: LiveData<BarcodeScannerState?> = stateMachine.stateFlow.asLiveData()
    private val scannedText = MutableLiveData<String>()
    /**
     * Simple class names of the contents from the last scanVcs call, one per distinct type; empty
     * before that call and after reset.
     */
    private var documentTypes: Array<String> = emptyArray()

    fun state(): LiveData<BarcodeScannerState?> = state

    /** The text of the last code read. */
    fun scannedText(): LiveData<String> = scannedText

    fun restartScan(context: Context) {
        stateMachine.reset()
    }

    /** Returns the state the barcode leaves the machine in. */
    suspend fun handleBarcode(context: Context, barcode: ScannedBarcode): BarcodeScannerState {
        // Setting value directly must happen on the main thread, so handleBarcode has to run in a
        // coroutine on the main dispatcher.
        scannedText.value = when (barcode) {
            is ScannedBarcode.Text -> barcode.text
            is ScannedBarcode.URL -> barcode.url
        }
        stateMachine.handleBarcode(barcode)
        // Read right after handling, so the caller gets the state this barcode produced even
        // before the LiveData delivers it.
        return stateMachine.state
    }

    fun sendEvent(newState: BarcodeScannerState) {
        // Forces the machine into newState without going through barcode handling.
        stateMachine.setState(newState)
    }

    /** Forgets the document types of an earlier check. */
    fun reset() {
        documentTypes = emptyArray()
    }

    /**
     * Only the CompletedSHC and CompletedSHL states count as ready; every other state returns
     * false.
     */
    fun isReadyToVerify(): Boolean = when (stateMachine.state) {
        is BarcodeScannerState.CompletedSHC, is BarcodeScannerState.CompletedSHL -> true
        else -> false
    }

    /** Checks every card the completed scan holds. */
    suspend fun scanVcs(context: Context): List<ValidatorResult> {
        // scanVcs does not check isReadyToVerify itself, so callers check it first.
        val contents = stateMachine.loadHealthContents()
        // Example: contents of two VC items and one Expired item give the two names "VC" and
        // "Expired", since distinct drops the repeat.
        documentTypes = contents.map { it::class.java.simpleName }.distinct().toTypedArray()
        // One result per content, in the same order; Expired content is rejected and FHIR content
        // accepted, both without calling the verifier.
        return contents.map { content ->
            when (content) {
                is HealthCardContents.Expired -> ValidatorResult.Invalid(VerificationFailure.Expired)
                is HealthCardContents.VC -> try {
                    // The verifier signals failure only by throwing, so reaching the next line
                    // means the credential passed.
                    verifier.verify(content.smartHealthCardVerifiableCredential)
                    ValidatorResult.Accepted(content)
                } catch (e: VerifiableCredentialException) {
                    // Only VerifiableCredentialException is caught; any other exception leaves
                    // scanVcs and no list is returned.
                    ValidatorResult.Invalid(VerificationFailure.from(e))
                }
                is HealthCardContents.FHIR -> ValidatorResult.Accepted(content)
            }
        }
    }

    fun getDocumentTypes(): Array<String> = documentTypes

    fun clearScanState(context: Context) {
        stateMachine.reset()
    }

    /**
     * Like restartScan and clearScanState, this only resets the machine and leaves documentTypes
     * as it was.
     */
    fun acknowledgeError() {
        stateMachine.reset()
    }
}
