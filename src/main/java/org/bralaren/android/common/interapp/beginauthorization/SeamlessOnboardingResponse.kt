package org.bralaren.android.common.interapp.beginauthorization

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle

/**
 * The answer to a SeamlessOnboardingRequest: the client's pending intent, whose creator package
 * identifies it, and the intent that carries its authorization launch URI.
 */
data class SeamlessOnboardingResponse(
    val pendingIntent: PendingIntent,
    val intent: Intent
) {
    companion object {
        private const val PENDING_INTENT = "CLIENT_APP_ID_PENDING_INTENT"
        private const val AUTHORIZATION_INTENT = "AUTHORIZATION_INTENT"

        /**
         * Null when either part is missing.
         */
        fun fromBundle(bundle: Bundle): SeamlessOnboardingResponse? {
            val pendingIntent = bundle.getParcelable<PendingIntent>(PENDING_INTENT) ?: return null
            val intent = bundle.getParcelable<Intent>(AUTHORIZATION_INTENT) ?: return null
            return SeamlessOnboardingResponse(pendingIntent, intent)
        }
    }
}
