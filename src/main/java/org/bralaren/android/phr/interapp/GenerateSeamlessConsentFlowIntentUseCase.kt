/*
 * Turns a request to authorize another app into an Intent for AuthorizationActivity by doing a
 * signed broadcast round trip with that app. A notification JWT signed with the device key pair
 * goes out with a PendingIntent and a response receiver, and the coroutine suspends until a
 * SeamlessOnboardingResponse comes back. The reply is used only if its PendingIntent was created
 * by the target app. A null result means the timeout elapsed or the reply came from another
 * package.
 */
package org.bralaren.android.phr.interapp

import timber.log.Timber

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.util.Date
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.bralaren.android.common.interapp.beginauthorization.SeamlessOnboardingRequest
import org.bralaren.android.common.interapp.beginauthorization.SeamlessOnboardingResponse
import org.bralaren.android.common.interapp.beginauthorization.SeamlessOnboardingResponseReceiver
import org.bralaren.android.common.interapp.notification.DisconnectedAppNotificationJWT
import org.bralaren.android.common.interapp.notification.InterappNotificationType
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.phr.data.interapp.repository.InterappRepository
import org.bralaren.android.phr.service.interapp.CommonHealthIdentifierBroadcastReceiver
import org.bralaren.android.phr.ui.authorization.AuthorizationActivity

class GenerateSeamlessConsentFlowIntentUseCase(val interappRepository: InterappRepository) {

    /**
     * Bound to the main thread's Looper and shared by every call; each response receiver is given
     * it along with the continuation.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    suspend fun invoke(context: Context, appToAuthorizeId: String, timeoutInMillis: Long): Intent? {
        Timber.d("Start at ${Date().time}")

        // The timeout covers key loading, the broadcast and the wait for a reply. If it elapses,
        // the pending wait is cancelled and null is returned.
        return withTimeoutOrNull(timeoutInMillis) {
            val interableKeyPair = interappRepository.getDeviceKeyPair()

            val pendingIntent = CommonHealthIdentifierBroadcastReceiver.createPendingIntent(context)

            // Nothing in this block resumes the continuation; the wait ends only through the
            // responseReceiver that holds it, or through the timeout.
            val response = suspendCancellableCoroutine<SeamlessOnboardingResponse> { continuation ->
                val responseReceiver = SeamlessOnboardingResponseReceiver(continuation, mainHandler)

                // The timestamp comes from SynchronizedTime rather than Date, and the audience is
                // the app being authorized.
                val signedNotificationJWT = DisconnectedAppNotificationJWT(
                    SynchronizedTime.getTime().time,
                    InterappNotificationType.CH_ACCOUNT_CREATED
                ).sign(
                    issuer = interappRepository.packageName,
                    audience = appToAuthorizeId,
                    signingKey = interableKeyPair
                )
                val request = SeamlessOnboardingRequest(signedNotificationJWT, pendingIntent, responseReceiver)
                    .toIntent(
                        appsToNotify = appToAuthorizeId,
                        issuer = interappRepository.serverUrl
                    )

                context.sendBroadcast(request)
            }

            // Only the creator package of the returned PendingIntent is compared. A mismatch
            // yields null, which callers cannot tell apart from a timeout.
            if(response.pendingIntent.creatorPackage != appToAuthorizeId) {
                // Do not trust PendingIntent from a different app than the one we asked for
                Timber.d("Received unrecognized PendingIntent in response; ignoring")
                return@withTimeoutOrNull null
            }

            Intent(context, AuthorizationActivity::class.java).apply {
                action = Intent.ACTION_VIEW
                // The response's data URI and its AUTHORIZATION_IDENTIFIER extra are copied
                // through unchanged.
                data = response.intent.data
                putExtra("EXTRA_APP_ID", appToAuthorizeId)
                putExtra("AUTHORIZATION_IDENTIFIER", response.intent.getStringExtra("AUTHORIZATION_IDENTIFIER"))
                putExtra("AUTHORIZATION_LAUNCH_SOURCE", interappRepository.packageName)
            }
        }
    }
}
