package org.bralaren.android.phr.ui.healthcard.healthlink

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.bralaren.commonhealth.commontrust.barcodescanner.statemachine.handler.smarthealthlink.DecryptedSMARTHealthLinkCompletedPayload

/** What a health link held, for the screen that takes it in. */
sealed class IngestIpsInput {
    /** The link's FHIR file (an IPS bundle), decrypted by the scanner. */
    data class Payload(val payload: DecryptedSMARTHealthLinkCompletedPayload) : IngestIpsInput()
}

/** Activity-scoped: the health link the scanner opened, until its ingest screen is done with it. */
class HealthLinkViewModel : ViewModel() {
    val ingestResult = MutableLiveData<IngestIpsInput?>()
}
