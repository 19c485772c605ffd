package org.bralaren.android.phr.ui.healthcard.scan

import android.os.Bundle
import androidx.navigation.NavDirections
import org.bralaren.android.phr.R
import org.bralaren.commonhealth.commontrust.util.HealthCardContents

/** Where the scanner screen goes once a scan is checked. */
object ScanNavigation {
    private class ToPasscodeEntry(
        val index: Int,
        val labels: Array<String>,
        val documentTypes: Array<String>,
    ) : NavDirections {
        override val actionId = R.id.scan_to_passcode_entry

        override val arguments: Bundle
            get() = Bundle().apply {
                putInt("index", index)
                putStringArray("labels", labels)
                putStringArray("documentTypes", documentTypes)
            }
    }

    /**
     * A card goes to the confirm screen as its one card; a health link's FHIR payload (an IPS) to
     * the IPS ingest screen.
     */
    private class ToVerifiedResult(result: ValidatorResult.Accepted) : NavDirections {
        private val card = (result.contents as? HealthCardContents.VC)?.smartHealthCardVerifiableCredential?.jwt

        override val actionId = if (card != null) R.id.scan_to_verified_result else R.id.scan_to_ingest_ips

        override val arguments: Bundle
            get() = Bundle().apply {
                putInt("index", 0)
                putStringArray("cards", listOfNotNull(card).toTypedArray())
            }
    }

    fun toVerifiedResult(result: ValidatorResult.Accepted): NavDirections = ToVerifiedResult(result)

    fun toPasscodeEntry(index: Int, labels: Array<String>, documentTypes: Array<String>): NavDirections =
        ToPasscodeEntry(index, labels, documentTypes)
}
