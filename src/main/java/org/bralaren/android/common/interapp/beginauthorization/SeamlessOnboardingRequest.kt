package org.bralaren.android.common.interapp.beginauthorization

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.os.ResultReceiver
import org.bralaren.android.common.interapp.InterappAction

/**
 * Tells an app that is not yet connected that an account was created for it, so it can answer
 * with the intent that starts its authorization. The pending intent identifies this app; the
 * answer comes back through the result receiver.
 */
data class SeamlessOnboardingRequest(
    val notificationJWT: String,
    val pendingIntent: PendingIntent,
    val resultReceiver: ResultReceiver
) {
    /**
     * Explicit broadcast to the receiver class named by issuer in the package appsToNotify, the
     * same addressing NotifyConnectedAppsOfNewDataUseCase uses.
     */
    fun toIntent(appsToNotify: String, issuer: String): Intent = Intent().apply {
        component = ComponentName(appsToNotify, issuer)
        action = InterappAction.SEAMLESS_ONBOARDING_REQUEST.actionString
        putExtra("DISCONNECTED_APP_NOTIFICATION_JWT", notificationJWT)
        putExtra("CLIENT_APP_ID_PENDING_INTENT", pendingIntent)
        putExtra("RESULT_RECEIVER", resultReceiver)
    }
}
