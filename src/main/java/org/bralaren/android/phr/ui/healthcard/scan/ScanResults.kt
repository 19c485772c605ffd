package org.bralaren.android.phr.ui.healthcard.scan

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.bralaren.commonhealth.commontrust.util.HealthCardContents
import org.bralaren.commonhealth.commontrust.verifiablecredentials.VerifiableCredentialException

/** A code entered by hand on the scanner screen instead of being scanned. */
sealed class ScanResult {
    data class Url(val url: String, val resolvedUrl: String?) : ScanResult()
}

/** Holds the last code entered by hand until the scanner screen takes it. */
class ScanResultViewModel : ViewModel() {
    private val result = MutableLiveData<ScanResult?>()

    fun results(): LiveData<ScanResult?> = result

    fun post(scanResult: ScanResult) {
        result.value = scanResult
    }

    fun clearResult(scanResult: ScanResult?) {
        result.value = scanResult
    }
}

/** Why a scanned card was not accepted. */
sealed class VerificationFailure {
    object Malformed : VerificationFailure()
    object Expired : VerificationFailure()
    object Revoked : VerificationFailure()
    object Tampered : VerificationFailure()
    object Unknown : VerificationFailure()
    object Unsupported : VerificationFailure()
    object Untrusted : VerificationFailure()
    data class Network(val cause: VerifiableCredentialException) : VerificationFailure()

    companion object {
        fun from(e: VerifiableCredentialException): VerificationFailure = when (e) {
            is VerifiableCredentialException.InvalidVerifiableCredential -> Malformed
            is VerifiableCredentialException.SignatureValidationFailed -> Tampered
            is VerifiableCredentialException.InvalidVerifiableCredentialType -> Unsupported
            is VerifiableCredentialException.ValidCredentialNotFound -> Untrusted
            is VerifiableCredentialException.CannotPerformVerification.KeyMissing -> Untrusted
            is VerifiableCredentialException.CannotPerformVerification.InvalidKeyType,
            is VerifiableCredentialException.CannotPerformVerification.MalformedKeyset -> Unsupported
            is VerifiableCredentialException.CannotPerformVerification -> Network(e)
            else -> Unknown
        }
    }
}

/** The outcome of checking one scanned card. */
sealed class ValidatorResult {
    data class Accepted(val contents: HealthCardContents) : ValidatorResult()
    data class Invalid(val failure: VerificationFailure) : ValidatorResult()
    data class Passcode(val prompt: PasscodePrompt) : ValidatorResult()

    /** What to ask the user for before a protected document can be read. */
    data class PasscodePrompt(val label: String)
}

/** The card the scanner accepted, for the screen that shows it. */
class VerifierViewModel : ViewModel() {
    val verifiedResult = MutableLiveData<ValidatorResult.Accepted>()
}
