/*
 * Checks two parts of app setup through Robolectric's shadows. The first is the records-available
 * notification, posted by NotificationStopper and removed by NotificationStarter. The second is
 * Sentry initialization with no DSN configured.
 */
package org.bralaren.android.phr.service

import android.app.Notification
import android.app.NotificationManager
import io.sentry.Sentry
import org.bralaren.android.phr.MainActivity
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.R
import org.bralaren.android.phr.notifications.NotificationStarter
import org.bralaren.android.phr.notifications.NotificationStopper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The records-available notification and crash reporting set up without a DSN. */
@RunWith(RobolectricTestRunner::class)
class RecordsNotifierTest {
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication

    @Test
    fun recordsAvailableNotificationOpensTheAppAndIsClearedWhenTheAppStarts() {
        // As the fetch's completion posts it, and MainActivity's start clears it.
        NotificationStopper(app.notificationService).stop(app)
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // single() requires exactly one notification to have been posted.
        val posted = manager.allNotifications.single()
        assertEquals(app.getString(R.string.local_notification_records_available_message), posted.extras.getString(Notification.EXTRA_TEXT))
        // The notification's content intent must open MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component?.className)

        NotificationStarter(app.notificationService).start(app)
        assertEquals(0, manager.size())
    }

    @Test
    fun sentryWithoutADsnIsSetUpDisabled() {
        assertTrue(SentryWrapper.initialize(app))
        // Initialization reports success while Sentry stays disabled.
        assertFalse(Sentry.isEnabled())
    }
}
