package org.bralaren.android.phr.data.launchcontext

import android.content.Context
import org.bralaren.android.common.keyvaluestore.NamespacedKeyValueStore
import org.bralaren.android.common.supportserviceclients.appattestationservice.AppAttestationServiceClient
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.domain.onboarding.CalculateOnboardingFlowTypeUseCase
import org.bralaren.android.phr.onboarding.OnboardingAction
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Install-referrer launch context (J04): the encrypted referrer info is decrypted by the support backend
 * stand-in through the app's client, and onboarding starts with the provider it names.
 */
@RunWith(RobolectricTestRunner::class)
class InstallReferrerLaunchContextTest {
    private val backend = TestBackend.server

    private class MemoryStore : NamespacedKeyValueStore {
        val entries = mutableMapOf<Pair<String, String>, ByteArray>()
        override suspend fun get(key: String, group: String) = entries[key to group]
        override suspend fun set(key: String, group: String, value: ByteArray) { entries[key to group] = value }
        override suspend fun delete(key: String, group: String) = if (entries.remove(key to group) != null) 1 else 0
    }

    @Test
    fun anEncryptedReferrerOnboardsWithTheProviderItNames() {
        val app = RuntimeEnvironment.getApplication() as PHRApplication
        val provider = "00000000-0000-0000-0000-00000000000b"
        val referrer = "utm_source=google-play&utm_medium=cpc&encrypted_referrer_info=" + backend.encryptReferrerInfo(provider)
        // Play's install referrer service is not on this host: its answer is given as Play hands it over.
        val play = object : InstallReferrerDataSource by PlayServicesInstallReferrerDataSource(AppAttestationServiceClient(app, backend.baseUrl(), "")) {
            override suspend fun getInstallReferrerDetails(context: Context) = InstallReferrerDetails(referrer, false, 1L, 2L)
        }
        val repository = DefaultLaunchContextRepository(play, MemoryStore(), app, "launch_context", "0.4.10")

        val action = TestBackend.runOffMain {
            repository.saveReferrerDetailsIfNeeded()
            CalculateOnboardingFlowTypeUseCase(repository, app.interappRepository)(app)
        }

        assertEquals(Identifier.parse<Any>(provider), (action as OnboardingAction.ProviderSelected).providerId)
    }
}
