/*
 * Builds a clock-sync service around a new config provider and also stores it in the service
 * locator, so each call replaces the registered service.
 */
package org.bralaren.android.phr

import android.content.Context
import org.bralaren.android.common.time.clocksync.DefaultRemoteClockSyncService

class ClockSyncServiceProvider(private val context: Context) : () -> DefaultRemoteClockSyncService {
    override fun invoke(): DefaultRemoteClockSyncService {
        val configProvider = ClockSyncConfigProvider()
        val service = DefaultRemoteClockSyncService(context, configProvider)

        ServiceLocatorImpl.instance.clockSyncService = service

        return service
    }
}
