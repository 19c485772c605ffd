/*
 * Runs install-referrer handling against the app's backend server and a referrer service that the
 * test registers with Robolectric. One test installs a referrer that carries encrypted referrer
 * info and checks that onboarding selects the provider it names. The other test checks the errors
 * the Play services data source raises when no service is installed, and when the service is
 * installed but cannot be bound.
 */
package org.bralaren.android.phr.data.launchcontext

import org.bralaren.android.common.supportserviceclients.appattestationservice.AppAttestationServiceClient
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.domain.onboarding.CalculateOnboardingFlowTypeUseCase
import org.bralaren.android.phr.onboarding.OnboardingAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.referrer.PlayInstallReferrerService

/**
 * Install-referrer launch context: the app's install referrer client reads the referrer from the Play
 * Store's service (the stand-in), the support backend stand-in decrypts its referrer info, and onboarding
 * starts with the provider it names.
 */
@RunWith(RobolectricTestRunner::class)
class InstallReferrerLaunchContextTest {
    private val backend = TestBackend.server
    private val app = RuntimeEnvironment.getApplication() as PHRApplication

    @Test
    fun anEncryptedReferrerOnboardsWithTheProviderItNames() {
        val provider = "00000000-0000-0000-0000-00000000000b"
        // The backend encrypts the provider id into encrypted_referrer_info, so finding the
        // provider needs the backend to decrypt it again.
        PlayInstallReferrerService.install(app, "utm_source=google-play&utm_medium=cpc&encrypted_referrer_info=" + backend.encryptReferrerInfo(provider), 1L, 2L)
        val repository = app.launchContextRepository

        // The referrer must be saved before the onboarding flow is calculated, because the use
        // case reads it from the same repository.
        val action = TestBackend.runOffMain {
            repository.saveReferrerDetailsIfNeeded()
            CalculateOnboardingFlowTypeUseCase(repository, app.interappRepository)(app)
        }

        // The cast fails the test if any onboarding action other than ProviderSelected was chosen.
        assertEquals(Identifier.parse<Any>(provider), (action as OnboardingAction.ProviderSelected).providerId)
    }

    @Test
    fun noPlayStoreIsUnsupportedAndAServiceThatWontBindIsRetried() {
        // Built directly over the test backend, so its exceptions can be seen without going
        // through the repository.
        val source = PlayServicesInstallReferrerDataSource(AppAttestationServiceClient(app, backend.baseUrl(), ""))
        // Each call runs the fetch off the main thread and gives back the thrown exception, or
        // null if none was thrown.
        val fetch = { TestBackend.runOffMain { runCatching { source.getInstallReferrerDetails(app) }.exceptionOrNull() } }

        // Before any referrer service is installed, the fetch reports the feature as unsupported
        // on the device.
        assertTrue(fetch() is InstallReferrerError.FeatureUnsupportedOnDevice)
        PlayInstallReferrerService.install(app, "utm_source=google-play", 1L, 2L)
        // Once installed but declared unbindable, the same fetch reports RetryNeeded instead.
        shadowOf(app).declareComponentUnbindable(PlayInstallReferrerService.SERVICE)
        assertTrue(fetch() is InstallReferrerError.RetryNeeded)
    }
}
