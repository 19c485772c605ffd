/*
 * Returns this app's identity token to the calling app. The result receiver comes from an intent
 * extra, the token comes from the service model, and both are sent back together with an OK code.
 */
package org.bralaren.android.phr.service.interapp.requesthandler

import android.content.Context
import android.content.Intent
import android.os.ResultReceiver
import org.bralaren.android.common.interapp.BaseRequestHandler
import org.bralaren.android.common.interapp.InterappResultCode
import org.bralaren.android.common.interapp.identitytoken.service.IdentityTokenResponse
import org.bralaren.android.common.interapp.identitytoken.service.IdentityTokenServiceModel

class IdentityTokenRequestHandler: BaseRequestHandler<IdentityTokenServiceModel>() {

    override suspend fun requestSpecificHandler(
        context: Context,
        intent: Intent,
        serviceModel: IdentityTokenServiceModel
    ) {
        // Without a receiver there is nowhere to reply. The handler then returns quietly, fetches
        // no token and raises no error.
        val resultReceiver = intent.getParcelableExtra<ResultReceiver>("RESULT_RECEIVER") ?: return

        val token = serviceModel.getMyIdentityToken()
        val response = IdentityTokenResponse(token)

        resultReceiver.send(InterappResultCode.RESULT_CODE_OK.resultCode, response.toBundle())
    }
}
