/*
 * Issues a nonce JWT to a calling app. It reads the request from the intent and identifies the
 * caller by the package that created its pending intent. The service model then generates a nonce
 * JWT for that package, which goes back through the request's result receiver.
 */
package org.bralaren.android.phr.service.interapp.requesthandler

import android.content.Context
import android.content.Intent
import org.bralaren.android.common.interapp.BaseRequestHandler
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.InterappResultCode
import org.bralaren.android.common.interapp.nonce.NonceJWTRequest
import org.bralaren.android.common.interapp.nonce.NonceJWTResponse
import org.bralaren.android.phr.service.interapp.InterappServiceModel

/**
 * Unlike the data query handler, this one keeps the base exception handler as it is.
 */
class NonceJWTRequestHandler: BaseRequestHandler<InterappServiceModel>() {
    override suspend fun requestSpecificHandler(
        context: Context,
        intent: Intent,
        serviceModel: InterappServiceModel
    ) {
        val request = NonceJWTRequest.fromIntent(intent)
        // A null creator package ends the request as a bad request before any nonce is generated.
        val clientApplicationId = request.pendingIntent.creatorPackage ?: throw InterappException.BadRequest()
        // The client id is passed in, so the nonce JWT is generated for this caller's package.
        val nonceJwt = serviceModel.generateNonceJwt(clientApplicationId)
        val response = NonceJWTResponse(nonceJwt)

        request.resultReceiver.send(InterappResultCode.RESULT_CODE_OK.resultCode, response.toBundle())
    }

}
