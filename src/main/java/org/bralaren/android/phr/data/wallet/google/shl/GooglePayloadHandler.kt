/*
 * Defines the shared contract for turning an SHL card summary into a Google Wallet JSON object. It
 * also supplies a logo helper that keeps any URL starting with "http" and substitutes a fixed
 * store-image URL otherwise.
 */
package org.bralaren.android.phr.data.wallet.google.shl

import android.app.Activity
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary
import kotlinx.serialization.json.JsonObject

/**
 * Base class for logic which maps an SHL based on type into a Google Wallet JSON payload.
 */
abstract class GooglePayloadHandler {

    /**
     * Build a Google Pay payload based on the calling app-specific
     * SHL card summary data
     */
    abstract fun buildPayload(
        activity: Activity,
        shlCardSummary: SHLCardSummary,
        viewerLink: String,
        googlePayIssuerId: String
    ): JsonObject

    /**
     * Returns the logo URL if it starts with "http", otherwise falls back to
     * the URL of the app's logo on the Google Play store.
     */
    fun resolveLogoUrl(logoURL: String): String {
        return if (logoURL.startsWith("http"))
            logoURL
        else "https://play-lh.googleusercontent.com/Q827MSDxlAHw2CVzoP_cUy_uruWo-T-43Ordfj934Fi6DJetRbdrJU6GuTRCjl4kCeg=w480-h960-rw"
    }

    companion object
}
