package org.bralaren.android.phr.service.interapp

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Stands for this app in broadcasts to other apps: its PendingIntent's creatorPackage tells the
 * receiving app who is calling. Replies come back through ResultReceivers, so a broadcast that
 * reaches this receiver carries nothing to act on.
 */
class CommonHealthIdentifierBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) = Unit

    companion object {
        fun createPendingIntent(context: Context): PendingIntent =
            PendingIntent.getBroadcast(
                context,
                0,
                Intent(context, CommonHealthIdentifierBroadcastReceiver::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )

        fun getPendingIntentForBroadcastReceiver(context: Context): PendingIntent =
            createPendingIntent(context)
    }
}
