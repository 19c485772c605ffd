/*
 * Assembles the clock-sync settings anew on each call, taking each value from the remote config
 * when present and otherwise falling back field by field, so a remote host pool with no remote
 * fallback pool still uses the property or built-in fallback host.
 */
package org.bralaren.android.phr

import org.bralaren.android.common.time.clocksync.DefaultRemoteClockSyncService

class ClockSyncConfigProvider : DefaultRemoteClockSyncService.ConfigProvider {
    override suspend fun getConfig(): DefaultRemoteClockSyncService.Config {
        // A null repository or a null config sends every field below to its fallback.
        val remoteConfig = ServiceLocatorImpl.instance.remoteConfigRepository?.getRemoteConfig()

        val numberRetries = remoteConfig?.ntpServerRetryCount ?: 5
        // Without a remote value the hosts are settings (system properties) before the public pools.
        val ntpServerHost = remoteConfig?.ntpServerHostPool ?: System.getProperty(NTP_SERVER_HOST_PROPERTY) ?: "time.google.com"
        val fallbackNtpServerHost = remoteConfig?.fallbackNtpServerHostPool ?: System.getProperty(FALLBACK_NTP_SERVER_HOST_PROPERTY) ?: "time.apple.com"

        return DefaultRemoteClockSyncService.Config(numberRetries, ntpServerHost, fallbackNtpServerHost, 5000)
    }

    companion object {
        const val NTP_SERVER_HOST_PROPERTY = "ntp.server.host"
        const val FALLBACK_NTP_SERVER_HOST_PROPERTY = "ntp.fallback.server.host"
    }
}
