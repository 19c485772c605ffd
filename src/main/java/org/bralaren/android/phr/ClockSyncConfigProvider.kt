package org.bralaren.android.phr

import org.bralaren.android.common.time.clocksync.DefaultRemoteClockSyncService

class ClockSyncConfigProvider : DefaultRemoteClockSyncService.ConfigProvider {
    override suspend fun getConfig(): DefaultRemoteClockSyncService.Config {
        // With no repository or no remote config, every field below takes its default.
        val remoteConfig = ServiceLocatorImpl.instance.remoteConfigRepository?.getRemoteConfig()

        // Each field falls back on its own, so a partial remote config mixes remote and default
        // values.
        val numberRetries = remoteConfig?.ntpServerRetryCount ?: 5
        val ntpServerHost = remoteConfig?.ntpServerHostPool ?: "time.google.com"
        val fallbackNtpServerHost = remoteConfig?.fallbackNtpServerHostPool ?: "time.apple.com"

        return DefaultRemoteClockSyncService.Config(numberRetries, ntpServerHost, fallbackNtpServerHost, 5000)
    }
}
