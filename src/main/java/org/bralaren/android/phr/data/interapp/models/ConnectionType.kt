/*
 * Models an app's connection as either revoked or existing and turns each into a short status line
 * for display.
 */
package org.bralaren.android.phr.data.interapp.models

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.phr.R

sealed class ConnectionType {
  abstract val appId : String
  abstract fun getSummary(context: Context): String

  data class Revoked(override val appId: String) : ConnectionType() {
    override fun getSummary(context: Context): String {
      return context.getString(R.string.generic_disconnected)
    }
  }

  data class Existing(val conn: Connection, val firstConsent: AuthorizationConsent): ConnectionType() {
    override val appId : String
      get() = conn.appId

    /**
     * Checks expiry against synchronized time, falling back to the device clock when none is
     * available; an expired connection reads the same as a revoked one, otherwise the first
     * consent's date is shown in the default locale format.
     */
    override fun getSummary(context: Context): String {
      val now = SynchronizedTime.getTimeOrNull() ?: Date()
      return if (conn.isExpired(now)) {
        context.getString(R.string.generic_disconnected)
      } else {
        val dateStr = SimpleDateFormat.getDateInstance().format(firstConsent.createDate)
        context.resources.getString(R.string.account_summary_app_sharing_since, dateStr)
      }
    }
  }
}
