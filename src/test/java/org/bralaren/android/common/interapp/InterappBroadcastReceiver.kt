package org.bralaren.android.common.interapp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.ResultReceiver
import org.bralaren.android.common.interapp.identitytoken.service.IdentityTokenResponse

/**
 * The calling app's receiver, under the class name the app addresses (ServiceLocatorImpl's
 * CLIENT_INTERAPP_BROADCAST_RECEIVER_CLASS_NAME): it answers an identity-token request with the
 * token its backend issued it.
 */
class InterappBroadcastReceiver(private val identityToken: String) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        intent.getParcelableExtra<ResultReceiver>("RESULT_RECEIVER")
            ?.send(InterappResultCode.RESULT_CODE_OK.resultCode, IdentityTokenResponse(identityToken).toBundle())
    }
}
