/*
 * Requests an identity token from another app by sending it an explicit broadcast, then suspends
 * until a reply arrives. The broadcast carries an IdentityTokenResponseReceiver that wraps the
 * coroutine's continuation. The other app replies through that receiver, which resumes the caller
 * with the parsed token.
 */
package org.bralaren.android.common.interapp.identitytoken.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import kotlinx.coroutines.suspendCancellableCoroutine
import org.bralaren.android.common.interapp.InterappAction

class IdentityTokenServiceClient(
    private val identityTokenBroadcastReceiverClassName: String
) {

    /**
     * One main-looper handler is shared by every request made through this client.
     */
    private val handler = Handler(Looper.getMainLooper())

    suspend fun requestIdentityToken(
        context: Context,
        appId: String
    ): String = suspendCancellableCoroutine { continuation ->
        val receiver = IdentityTokenResponseReceiver(continuation, handler)
        context.sendBroadcast(createRequestIntent(appId, identityTokenBroadcastReceiverClassName, receiver))
    }

    companion object {
        fun createRequestIntent(
            appId: String,
            identityTokenBroadcastReceiverClassName: String,
            resultReceiver: ResultReceiver
        ): Intent {
            val intent = Intent().apply {
                // The app id is used as the package name, so the intent is explicit and targets
                // only the named receiver class in that package.
                component = ComponentName(
                    appId,
                    identityTokenBroadcastReceiverClassName
                )
                action = InterappAction.IDENTITY_TOKEN_REQUEST.actionString
                // ResultReceiver is Parcelable, so it can travel as an extra for the target app to
                // send its result through.
                putExtra("RESULT_RECEIVER", resultReceiver)
            }

            return intent
        }
    }
}
