package org.bralaren.android.phr.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import org.bralaren.android.phr.MainActivity
import org.bralaren.android.phr.R

/**
 * This class implements the sending of an local Android notification when records are available in the app.
 */
class RecordsNotifier: ContextLifecycleHandler {
    companion object {
        private const val CHANNEL_ID = "local_channel"
        private const val REQUEST_CODE = 1024
        private const val NOTIFICATION_ID = 1
    }

    override fun createChannel(context: Context) {
        // Notification channels exist only from API 26, so below that nothing is created and the
        // compat builder ignores CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            // FIXME Ensure this name is fine (it will show up in Settings)
            val name = "My Channel Name"
            val descriptionText = "Test description"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(CHANNEL_ID, name, importance)
            mChannel.description = descriptionText
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            val notificationManager = ContextCompat.getSystemService(context, NotificationManager::class.java) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
        }
    }

    override fun cancelAll(context: Context) {
        with(NotificationManagerCompat.from(context)) {
            // This clears every notification posted by the app, not only the records one.
            return@with cancelAll()
        }
    }

    override fun showRecordsAvailableNotification(context: Context) {
        val intent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is needed because the context here need not be an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        // A fixed request code makes every call share one PendingIntent for MainActivity.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(context, REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE)

        // With setOnlyAlertOnce, reposting under the same id updates the notification without
        // sounding again; setAutoCancel dismisses it when tapped.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setOnlyAlertOnce(true)
            .setLocalOnly(true)
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.ch_notificaton_icon)
            .setColor(context.getColor(R.color.ch_blue_royal))
            .setContentText(context.getString(R.string.local_notification_records_available_message))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)

        // The fixed NOTIFICATION_ID means repeated calls replace the single notification instead
        // of stacking new ones.
        val notification = builder.build()

        // notificationId is a unique int for each notification that you must define
        with(NotificationManagerCompat.from(context)) {
            // notificationId is a unique int for each notification that you must define
            notify(NOTIFICATION_ID, notification)
        }
    }
}
