/*
 * Syncs a config JSON from the test backend into the remote config repository and checks which
 * values are stored. The tests then use that stored value, or a config passed in directly, to
 * drive the forced-update decision of CheckForCommonHealthNeedsUpdateUseCase. Every test starts
 * from a repository reset off the main thread and ends with the backend serving no config, so a
 * config stored through the service locator in one test cannot reach the next.
 */
package org.bralaren.android.phr.data.remoteconfig

import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.data.SemanticVersion
import org.bralaren.android.phr.domain.remoteconfig.CheckForCommonHealthNeedsUpdateUseCase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Remote config sync and the forced-update decision through the app's repository and support backend client. */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigSyncTest {
    private val backend = TestBackend.server
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication

    /**
     * Only the minimum app version changes between tests; the fixed fields are the ones the first
     * test reads back after sync, such as the "1.2.3" SDK minimum and the "time.example" NTP host.
     */
    private fun config(minAppVersion: String) = """
        {"android_min_app_version":"$minAppVersion","android_min_sdk_version":"1.2.3","ntp_server_pool_host":"time.example",
         "ntp_server_retry_count":3,"fallback_ntp_server_host_pool":null,"is_interapp_sharing_disabled":true}
    """.trimIndent()

    /**
     * With no argument the use case gets null, and the first test depends on it then judging the
     * stored config; a config passed in is judged as given.
     */
    private fun needsUpdate(config: RemoteConfig? = null) =
        TestBackend.runOffMain { CheckForCommonHealthNeedsUpdateUseCase(app.remoteConfigRepository, app.version).invoke(config) }

    @Before
    fun fresh() = TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }

    @After
    fun noConfig() = backend.setRemoteConfig(null)

    @Test
    fun syncedConfigIsStoredAndAHigherMinimumVersionForcesAnUpdate() {
        backend.setRemoteConfig(config("0.5.0"))

        val stored = TestBackend.runOffMain {
            app.remoteConfigRepository.syncConfig()
            app.remoteConfigRepository.getRemoteConfig()
        }

        assertEquals(SemanticVersion(0, 5, 0), stored?.minAppVersion)
        assertEquals(SemanticVersion(1, 2, 3), stored?.minSdkVersion)
        assertEquals("time.example", stored?.ntpServerHostPool)
        assertEquals(true, stored?.isInterappSharingDisabled)
        // The stored minimum of 0.5.0 is above app.version, so an update is forced; 0.1.99 below
        // forces none, so the app version lies between the two.
        assertEquals(true, needsUpdate())
    }

    @Test
    fun noUpdateWithoutConfigOrWhenTheMinimumIsNotAboveTheApp() {
        assertEquals(false, needsUpdate())
        // The app's own version is rebuilt as "major.minor.patch" text, so the parsed minimum
        // equals it exactly: an equal minimum must not force an update.
        val current = app.version.run { "$major.$minor.$patch" }
        assertEquals(false, needsUpdate(RemoteConfig(SemanticVersion.parse(current), null, null, null, null, null)))
        assertEquals(false, needsUpdate(RemoteConfig(SemanticVersion(0, 1, 99), null, null, null, null, null)))
        // A config with no minimum app version never forces an update.
        assertEquals(false, needsUpdate(RemoteConfig(null, null, null, null, null, null)))
    }

    @Test
    fun aFailedFetchKeepsTheStoredConfig() {
        backend.setRemoteConfig(config("0.5.0"))
        TestBackend.runOffMain { app.remoteConfigRepository.syncConfig() }
        // With no config served, the next fetch fails.
        backend.setRemoteConfig(null)

        val (synced, stored) = TestBackend.runOffMain {
            app.remoteConfigRepository.syncConfig() to app.remoteConfigRepository.getRemoteConfig()
        }

        // syncConfig returns null for the failed fetch, while the 0.5.0 minimum stored by the
        // earlier sync is still read back.
        assertEquals(null, synced)
        assertEquals(SemanticVersion(0, 5, 0), stored?.minAppVersion)
    }
}
