/*
 * Parses an incoming data-query Intent into a request holding two JWT strings, a PendingIntent and
 * a ResultReceiver. fromIntent first checks the Intent action against the DATA_QUERY action, then
 * reads the four extras in turn. It throws InterappException.BadRequest on a wrong action or on
 * any absent extra, so a returned request always has all four values.
 */
package org.bralaren.android.common.interapp.dataquery.request

import android.app.PendingIntent
import android.content.Intent
import android.os.ResultReceiver
import org.bralaren.android.common.interapp.InterappAction
import org.bralaren.android.common.interapp.InterappException

class DataQueryRequest(
    val dataQueryJWT: String,
    val connectionJWT: String,
    val pendingIntent: PendingIntent,
    val resultReceiver: ResultReceiver
) {
    companion object {
        val action = InterappAction.DATA_QUERY

        fun fromIntent(intent: Intent): DataQueryRequest {
            // A null intent.action also differs from the action string, so it is rejected too;
            // only the else branch yields a value.
            return if (intent.action != action.actionString) {
                throw InterappException.BadRequest()
            } else {
                val dataQueryJwt = intent.getStringExtra("DATA_QUERY_JWT") ?: throw InterappException.BadRequest()
                val connectionJwt = intent.getStringExtra("CONNECTION_JWT") ?: throw InterappException.BadRequest()
                val pendingIntent = intent.getParcelableExtra<PendingIntent>("CLIENT_APP_ID_PENDING_INTENT") ?: throw InterappException.BadRequest()
                val resultReceiver = intent.getParcelableExtra<ResultReceiver>("RESULT_RECEIVER") ?: throw InterappException.BadRequest()
                DataQueryRequest(
                    dataQueryJWT = dataQueryJwt, connectionJWT = connectionJwt,
                    pendingIntent = pendingIntent, resultReceiver = resultReceiver
                )
            }
        }
    }
}
