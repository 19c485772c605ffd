/*
 * Tests DefaultLaunchContextRepository over an in-memory key-value store and a referrer source
 * that counts its fetches. The first test saves the referrer, then builds a second repository over
 * the same store. That repository reads the referrer from the store instead of fetching again, and
 * it recognises an SDK install from the utm fields. The second test shows an organic install
 * resolves to Unknown.
 */
package org.bralaren.android.phr.data.launchcontext

import android.content.Context
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import org.bralaren.android.common.keyvaluestore.NamespacedKeyValueStore
import org.bralaren.android.common.supportserviceclients.appattestationservice.ReferrerInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DefaultLaunchContextRepositoryTest {
    /**
     * Keeps entries in a map keyed by the key and group pair. delete returns 1 when an entry was
     * removed and 0 when none existed.
     */
    private class MemoryStore : NamespacedKeyValueStore {
        val entries = mutableMapOf<Pair<String, String>, ByteArray>()
        override suspend fun get(key: String, group: String) = entries[key to group]
        override suspend fun set(key: String, group: String, value: ByteArray) {
            entries[key to group] = value
        }
        override suspend fun delete(key: String, group: String) = if (entries.remove(key to group) != null) 1 else 0
    }

    /**
     * Always returns the same referrer URL and counts each call, so the test can show a saved
     * referrer is not fetched a second time.
     */
    private class PlayReferrer(private val referrerUrl: String) : InstallReferrerDataSource {
        var fetches = 0
        /**
         * Returns referrer info with no provider id.
         */
        override suspend fun getReferrerInfo(referrerLink: String) = ReferrerInfo(provider_id = null)
        override suspend fun getInstallReferrerDetails(context: Context): InstallReferrerDetails {
            fetches++
            return InstallReferrerDetails(referrerUrl, false, 1L, 2L)
        }
    }

    /**
     * The prefs name and version are fixed; only the source and the store differ between tests.
     */
    private fun repository(source: InstallReferrerDataSource, store: NamespacedKeyValueStore) =
        DefaultLaunchContextRepository(source, store, RuntimeEnvironment.getApplication(), "prefs", "1.0")

    @Test
    fun sdkReferralIsReadBackFromTheStoredReferrer() = runBlocking {
        val source = PlayReferrer("utm_source=com.example.app&utm_medium=ch_sdk&utm_campaign=seamless_onboarding")
        val store = MemoryStore()
        repository(source, store).saveReferrerDetailsIfNeeded()

        // A fresh repository over the same store sees the saved referrer without asking Play again.
        val again = repository(source, store)
        again.saveReferrerDetailsIfNeeded()
        val type = again.getInstallReferrerType()

        // One fetch across both repositories shows the second one took the referrer from the
        // shared store.
        assertEquals(1, source.fetches)
        assertTrue(type is InstallReferrerType.SDKInstall)
        type as InstallReferrerType.SDKInstall
        // With utm_medium ch_sdk the referrer is read as an SDK install: utm_source becomes appId
        // and utm_campaign the campaign type.
        assertEquals("com.example.app", type.appId)
        assertEquals(InstallReferrerCampaignType.SEAMLESS_ONBOARDING, type.campaignType)
    }

    @Test
    fun organicInstallIsUnknown() = runBlocking {
        val store = MemoryStore()
        // A google-play source with organic medium, which must not yield an SDK install.
        val repo = repository(PlayReferrer("utm_source=google-play&utm_medium=organic"), store)
        repo.saveReferrerDetailsIfNeeded()

        assertEquals(InstallReferrerType.Unknown, repo.getInstallReferrerType())
    }
}
