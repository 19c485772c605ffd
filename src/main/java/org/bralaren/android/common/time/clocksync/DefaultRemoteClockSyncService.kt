/*
 * Synchronizes the TrueTime clock against NTP on the IO dispatcher, taking hosts, retry count and
 * timeout from a suspending ConfigProvider. sync tries the primary host first and turns to the
 * fallback host only if every primary attempt failed. It then returns TrueTime's current time, or
 * null. needsSync reports whether TrueTime still lacks a usable time. TrueTime is used through
 * static calls, so its state is shared, and a sync here is what DefaultTimeProvider later reads.
 */
package org.bralaren.android.common.time.clocksync

import android.content.Context
import com.instacart.library.truetime.TrueTime
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class DefaultRemoteClockSyncService(
    private val context: Context,
    private val configProvider: ConfigProvider
) : RemoteClockSyncService {

    interface ConfigProvider {
        suspend fun getConfig(): Config
    }

    data class Config(
        val numberRetries: Int,
        val ntpServerHost: String,
        val fallbackNtpServerHost: String,
        val timeoutMillis: Int
    )

    /**
     * Any exception from TrueTime is logged and counts as needing a sync, so callers never receive
     * it.
     */
    override fun needsSync(): Boolean {
        return try {
            !TrueTime.isInitialized() || TrueTime.now() == null;
        } catch (error : Throwable) {
            Timber.w(error, "Exception calling TrueTime");
            true;
        }
    }

    override suspend fun sync(): Date? {

       return withContext(Dispatchers.IO) {
           val config = configProvider.getConfig()

           // Fall back to the secondary NTP host if the primary one could not be reached
           if(
               !syncTrueTime(
                   config.numberRetries,
                   context,
                   config.timeoutMillis,
                   config.ntpServerHost)
           ) {
               syncTrueTime(config.numberRetries, context, config.timeoutMillis, config.fallbackNtpServerHost);
           }

           var syncedTime: Date? = null

           // If TrueTime still cannot give a time, for example after both hosts failed, the result
           // stays null.
           try {
               syncedTime = TrueTime.now();
           }
           catch (error: Throwable) {

           }

           syncedTime
        }
    }
    internal suspend fun syncTrueTime(
        numberRetries: Int,
        context: Context,
        timeoutMillis: Int,
        ntpServerHost:String
    ) : Boolean {
        return withContext(Dispatchers.IO) {
            // The count is checked after each attempt, so numberRetries of 3 runs attempts 1 and
            // 2, which is two tries, and a value of 1 or less still gives one try.
            var attempt = 1
            do {
                try {
                    TrueTime.build()
                        .withNtpHost(ntpServerHost)
                        .withConnectionTimeout(timeoutMillis)
                        .withSharedPreferencesCache(context)
                        .initialize();
                    // An attempt succeeds only if initialize leaves a non-null time; otherwise the
                    // loop goes on to the next attempt.
                    if(TrueTime.now() != null) {
                        Timber.d("Synced clock at " + TrueTime.now().toString());
                        return@withContext true;
                    }
                } catch (error : Throwable) {
                    Timber.e(error, "Exception initializing TrueTime. Device time: " + Date().toString());
                }
                attempt++
            } while (attempt < numberRetries)
            false
        }
    }

}
