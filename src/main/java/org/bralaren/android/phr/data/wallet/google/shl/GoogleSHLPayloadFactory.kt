/*
 * Picks a payload handler from the summary's SHL type and returns whatever JSON object that
 * handler builds. A fresh handler is created on every call, so no handler state carries over
 * between payloads.
 */
package org.bralaren.android.phr.data.wallet.google.shl

import android.app.Activity
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary
import kotlinx.serialization.json.JsonObject
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SHLType

/**
 * Google payload factory. Produces a Google Wallet JSON payload for an SHL card.
 *
 * Handler selected based on type.
 */
object GoogleSHLPayloadFactory {

    private fun handlerFor(type: SHLType): GooglePayloadHandler {
        // The when has no else branch, so adding a value to SHLType stops this from compiling
        // until a handler is chosen for it.
        return when (type) {
            SHLType.IPS -> IPSGooglePayloadHandler()
            SHLType.PAYER -> PayerGooglePayloadHandler()
        }
    }

    /**
     * Create a JSON object resembling the Google Wallet
     * Generic Object template.
     *
     * @param activity - activity where Google Wallet save is being called (from)
     * @param shlCardSummary - SHLCardSummary representing the data to save
     * @param viewerLink - viewer link to include in the payload
     * @param googlePayIssuerId - Google Wallet issuer ID provided by Google
     *
     * @return the populated Generic Object, as a JsonObject
     */
    fun createPayload(
        activity: Activity,
        shlCardSummary: SHLCardSummary,
        viewerLink: String,
        googlePayIssuerId: String
    ): JsonObject {

        // The handler is chosen from the same type that the IPS handler later checks, so its type
        // guard always passes on this path.
        val handler = handlerFor(shlCardSummary.type)
        return handler.buildPayload(activity, shlCardSummary, viewerLink, googlePayIssuerId)
    }

}
