/*
 * Contract for checking and performing remote clock sync; sync yields the synced time or null.
 */
package org.bralaren.android.common.time.clocksync

import java.util.Date

interface RemoteClockSyncService {
    fun needsSync(): Boolean
    suspend fun sync() : Date?;
}
