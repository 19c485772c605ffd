/*
 * Answers another app's question about its authorization status. Every outcome handled here is
 * sent through the result receiver with the OK code, and the answer is carried in the status value
 * rather than in an error code. If the connection JWT cannot be decoded, the identifier cannot be
 * parsed or no connection is found, the reply is shouldRequest. Otherwise the status JWT is turned
 * into a check request. An inactive app is reported as inactive when validation is enforced. If
 * not, the connection is validated and its scope checked, with expired connections and scope or
 * data-group problems mapped to statuses. Any other exception propagates.
 */
package org.bralaren.android.phr.service.interapp.requesthandler

import android.content.Context
import android.content.Intent
import org.bralaren.android.common.interapp.BaseRequestHandler
import org.bralaren.android.common.interapp.CommonHealthAuthorizationStatus
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.InterappResultCode
import org.bralaren.android.common.interapp.checkauthorization.CheckAuthorizationStatusRequest
import org.bralaren.android.common.interapp.checkauthorization.CheckAuthorizationStatusRequestJWT
import org.bralaren.android.common.interapp.checkauthorization.CheckAuthorizationStatusResponse
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.service.interapp.InterappServiceModel

class CheckAuthorizationStatusRequestHandler: BaseRequestHandler<InterappServiceModel>() {
    override suspend fun requestSpecificHandler(
        context: Context,
        intent: Intent,
        model: InterappServiceModel
    ) {
        val request = CheckAuthorizationStatusRequest.fromIntent(intent)
        // This check sits outside the try below, so a missing creator package throws BadRequest
        // instead of producing a shouldRequest reply.
        val callingAppId = request.pendingIntent.creatorPackage ?: throw InterappException.BadRequest()

        val connection: Connection
        val checkStatusRequest: CheckAuthorizationStatusRequestJWT
        // Catching Throwable means any failure in these three steps, of any type, leads to the
        // same shouldRequest reply.
        try {
            val decodedJwt = model.decodeConnectionJwt(request.connectionJwt, callingAppId)
            val connectionIdentifier = Identifier.parse<Connection>(decodedJwt.connectionIdentifier)
            // The generic exception exists only so a missing connection takes the same catch path
            // as a decoding failure.
            connection = model.getConnection(connectionIdentifier) ?: throw Exception("No connection found")
        } catch (error: Throwable) {
            val response = CheckAuthorizationStatusResponse(CommonHealthAuthorizationStatus.shouldRequest)
            request.resultReceiver.send(InterappResultCode.RESULT_CODE_OK.resultCode, response.toBundle())
            return
        }
        // This runs outside the try, so a failure while reading the request JWT propagates instead
        // of being answered with shouldRequest.
        checkStatusRequest = model.createCheckAuthorizationStatusRequest(connection, request.requestJwt)
        // The comparison with true is needed because isAppInactive can return null. A null result
        // counts as not inactive, and the check is skipped entirely when enforcement is off.
        if(model.shouldEnforceClientApplicationValidation() && model.isAppInactive(connection.appId) == true) {
            val response = CheckAuthorizationStatusResponse(CommonHealthAuthorizationStatus.inactive)
            request.resultReceiver.send(InterappResultCode.RESULT_CODE_OK.resultCode, response.toBundle())
            return
        }

        // Validation runs before the scope check, so an expired connection is reported as
        // connectionExpired even when its scope would also fail. When both calls succeed, the
        // result of performScopeCheck is the status sent back.
        val authorizationStatus = try {
            model.validateConnection(connection.appId, connection)
            model.performScopeCheck(connection, checkStatusRequest.scopeRequest)
        } catch (e: InterappException.ConnectionExpired) {
            CommonHealthAuthorizationStatus.connectionExpired
        } catch (e: InterappException.ExceedsRequestedScope) {
            // Asking for more than was granted and an inactive data group both lead to the same
            // answer: the caller should request authorization again.
            CommonHealthAuthorizationStatus.shouldRequest
        } catch (e: InterappException.DataGroupInactive) {
            CommonHealthAuthorizationStatus.shouldRequest
        }
        val response = CheckAuthorizationStatusResponse(authorizationStatus)
        request.resultReceiver.send(InterappResultCode.RESULT_CODE_OK.resultCode, response.toBundle())
    }

}
