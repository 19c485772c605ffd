/*
 * Handles another app's request to change which notification types one of its connections is
 * subscribed to. The caller is identified from the request's pending intent, and the connection
 * JWT is decoded for that caller to find the connection. The subscriptions JWT is then decoded
 * against that connection and the new subscriptions are stored. Finally the connection is read
 * back and the set of notification types now stored is returned through the result receiver with
 * the OK code.
 */
package org.bralaren.android.phr.service.interapp.requesthandler

import android.content.Context
import android.content.Intent
import org.bralaren.android.common.interapp.BaseRequestHandler
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.InterappResultCode
import org.bralaren.android.common.interapp.notification.ChangeNotificationSubscriptionRequest
import org.bralaren.android.common.interapp.notification.ChangeNotificationSubscriptionResponse
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.interapp.models.Connection
import org.bralaren.android.phr.service.interapp.InterappServiceModel

class ChangeNotificationSubscriptionRequestHandler: BaseRequestHandler<InterappServiceModel>() {
    override suspend fun requestSpecificHandler(
        context: Context,
        intent: Intent,
        model: InterappServiceModel
    ) {
        val request = ChangeNotificationSubscriptionRequest.fromIntent(intent)
        // The caller's identity comes from the pending intent's creator package, not from the
        // request's own fields. When that package is null, the request is rejected as bad before
        // any JWT is decoded.
        val callingAppId = request.pendingIntent.creatorPackage ?: throw InterappException.BadRequest()

        val decodedJwt = model.decodeConnectionJwt(request.connectionJWT, callingAppId)
        val connectionIdentifier = Identifier.parse<Connection>(decodedJwt.connectionIdentifier)

        // Decoding depends on the connection identifier taken from the first JWT, so this step
        // must follow the connection JWT decoding.
        val notificationsJwt = model.decodeNotificationSubscriptionsJwt(request.notificationSubscriptionsJWT, connectionIdentifier)
        model.updateConnectionSubscriptions(connectionIdentifier, notificationsJwt.subscriptions)

        // The connection is read again after the update so the reply reflects what was actually
        // stored. If the connection is gone by then, an exception is thrown and no OK result is
        // sent.
        val updatedConnection = model.getConnectionWithNotificationSubscriptions(connectionIdentifier) ?: throw InterappException.ConnectionNotFound("Connection was removed after notification subscriptions were updated")
        // Mapping to notification types and calling toSet merges duplicates, so two stored
        // subscriptions of one type produce a single entry.
        request.resultReceiver.send(InterappResultCode.RESULT_CODE_OK.resultCode, ChangeNotificationSubscriptionResponse(updatedConnection.subscriptions.map { it.notificationType }.toSet()).toBundle())
    }
}
