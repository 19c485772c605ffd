/*
 * Holds the parts of an inter-app refresh request read from an Intent. fromIntent accepts only
 * intents whose action string matches REFRESH_DATASOURCES_REQUEST. It then requires all four
 * extras: the two token strings, a ResultReceiver and a PendingIntent. A wrong action or any
 * absent extra throws BadRequest, so a returned request has every field set.
 */
package org.bralaren.android.common.interapp.refreshdatasources

import android.app.PendingIntent
import android.content.Intent
import android.os.ResultReceiver
import org.bralaren.android.common.interapp.InterappAction
import org.bralaren.android.common.interapp.InterappException

data class RefreshDataSourcesRequest(
    val nonceJWT: String,
    val connectionJWT: String,
    val resultReceiver: ResultReceiver,
    val pendingIntent: PendingIntent
) {
    companion object {
        private val requestAction: InterappAction = InterappAction.REFRESH_DATASOURCES_REQUEST
        /**
         * Read-only view of the fixed action that fromIntent compares against.
         */
        val action: InterappAction get() = requestAction
        fun fromIntent(intent: Intent): RefreshDataSourcesRequest {
            if(intent.action != action.actionString) throw InterappException.BadRequest()
            // Extras are read in field order, and the first missing one throws.
            return RefreshDataSourcesRequest(
                nonceJWT = intent.getStringExtra("NONCE_JWT") ?: throw InterappException.BadRequest(),
                connectionJWT = intent.getStringExtra("CONNECTION_JWT")?: throw InterappException.BadRequest(),
                resultReceiver = intent.getParcelableExtra<ResultReceiver>("RESULT_RECEIVER") ?: throw InterappException.BadRequest(),
                pendingIntent= intent.getParcelableExtra<PendingIntent>("CLIENT_APP_ID_PENDING_INTENT") ?: throw InterappException.BadRequest()
            )
        }
    }
}
