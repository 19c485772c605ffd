/*
 * Runs DefaultRemoteClockSyncService against a local NTP server whose clock is an hour ahead. The
 * primary host is one where this test starts no server, so the sync must fall back to the second
 * host. It then checks the returned time, that needsSync turns false, and that SynchronizedTime
 * with a new DefaultTimeProvider reports the shifted time.
 */
package org.bralaren.android.common.time.clocksync

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.common.time.provider.DefaultTimeProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.bralaren.android.phr.TestBackend
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.ntp.NtpServer
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DefaultRemoteClockSyncServiceTest {
    /**
     * One hour in milliseconds.
     */
    private val hour = 3_600_000L

    /**
     * Resets the trusted clock so the hour's offset does not leak into later tests.
     */
    @After
    fun putTheClockBack() = TestBackend.resetTrustedClock()

    @Test
    fun syncFallsBackToTheSecondHostAndTheTrustedClockFollowsTheServer() = runBlocking {
        // use closes the server when the block ends, even when an assertion fails.
        NtpServer.start("127.0.0.1", hour).use {
            val config = DefaultRemoteClockSyncService.Config(
                numberRetries = 2, ntpServerHost = "127.0.0.2", fallbackNtpServerHost = "127.0.0.1", timeoutMillis = 500)
            val service = DefaultRemoteClockSyncService(RuntimeEnvironment.getApplication(),
                object : DefaultRemoteClockSyncService.ConfigProvider {
                    override suspend fun getConfig() = config
                })
            assertTrue(service.needsSync())

            val synced = service.sync()!!
            // The result must be within 2,000 ms of now plus an hour, e.g. at 10:00:00 about
            // 11:00:00 ± 2 s, which allows for the time the exchange takes.
            assertTrue(abs(synced.time - (System.currentTimeMillis() + hour)) < 2_000)
            assertFalse(service.needsSync())

            // A fresh provider still reports the offset, so the sync result is kept beyond this
            // service instance.
            SynchronizedTime.setTimeProvider(DefaultTimeProvider())
            assertTrue(abs(SynchronizedTime.getTime().time - (System.currentTimeMillis() + hour)) < 2_000)
        }
    }
}
