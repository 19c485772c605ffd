/*
 * Turns an incoming Intent into a ChangeNotificationSubscriptionRequest. It throws BadRequest
 * unless the action matches and all four extras are present. fromIntent checks the action first,
 * then the ResultReceiver, the two JWT strings and the client PendingIntent, and stops at the
 * first missing one. The JWTs are only carried as strings here; nothing in this file verifies
 * them.
 */
package org.bralaren.android.common.interapp.notification

import android.app.PendingIntent
import android.content.Intent
import android.os.ResultReceiver
import org.bralaren.android.common.interapp.InterappAction
import org.bralaren.android.common.interapp.InterappException

/**
 * Request to change notification subscriptions, identified by the [android.content.Intent] action
 * [action].
 *
 * The [Intent] carries the notification subscriptions JWT, the connection JWT, a [ResultReceiver]
 * and the client app's [PendingIntent] as extras.
 *
 */
data class ChangeNotificationSubscriptionRequest(
    val notificationSubscriptionsJWT: String,
    val connectionJWT: String,
    val pendingIntent: PendingIntent,
    val resultReceiver: ResultReceiver
) {

    companion object {
        val action = InterappAction.CHANGE_NOTIFICATION_SUBSCRIPTIONS

        @Throws(InterappException.BadRequest::class)
        fun fromIntent(intent: Intent): ChangeNotificationSubscriptionRequest {
            // The action is compared first, so an Intent meant for another InterappAction fails
            // before any extras are read.
            if (intent.action != action.actionString) {
                throw InterappException.BadRequest()
            }

            val resultReceiver: ResultReceiver? =
                intent.getParcelableExtra("RESULT_RECEIVER")

            if (resultReceiver == null) {
                throw InterappException.BadRequest()
            }

            // An empty string passes this check; only an absent extra is rejected. The same holds
            // for CONNECTION_JWT.
            val notificationSubscriptionsJWT =
                intent.getStringExtra("NOTIFICATION_SUBSCRIPTIONS_JWT")
            if (notificationSubscriptionsJWT == null) {
                throw InterappException.BadRequest()
            }

            val connectionJWT = intent.getStringExtra("CONNECTION_JWT")
            if (connectionJWT == null) {
                throw InterappException.BadRequest()
            }

            val pendingIntent: PendingIntent? =
                intent.getParcelableExtra("CLIENT_APP_ID_PENDING_INTENT")
            if (pendingIntent == null) {
                throw InterappException.BadRequest()
            }

            // Every field is non-null here, because each null path above has already thrown.
            return ChangeNotificationSubscriptionRequest(
                notificationSubscriptionsJWT = notificationSubscriptionsJWT,
                connectionJWT = connectionJWT,
                pendingIntent = pendingIntent,
                resultReceiver = resultReceiver
            )
        }
    }
}
