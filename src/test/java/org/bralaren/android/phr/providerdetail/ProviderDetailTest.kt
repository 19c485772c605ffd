package org.bralaren.android.phr.providerdetail

import android.app.Activity
import android.os.Looper
import kotlinx.coroutines.flow.first
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.provider.ProviderStandIns
import org.bralaren.android.phr.provider.ProviderStandIns.providerId
import org.bralaren.android.phr.provider.ShadowBrowserSelector
import org.bralaren.android.phr.ui.provider.ProviderDetailViewModel
import org.bralaren.android.phr.util.getVmFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Provider detail (J16), through ProviderDetailViewModel as AppViewModelFactory builds it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBrowserSelector::class], instrumentedPackages = ["net.openid.appauth"])
class ProviderDetailTest {
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication

    @Test
    fun anAuthorizedProviderShowsItsLastAuthAndDisconnectingDropsTheGrant() {
        TestBackend.startHost()
        TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }
        ProviderStandIns.r4.clear().put("""{"resourceType":"Patient","id":"pat-1","name":[{"family":"Lovelace","given":["Ada"]}]}""")
        val userId = ProviderStandIns.providerAndUser(app)
        ProviderStandIns.auth.signIn("pat-1")
        ProviderStandIns.authorize(app, userId).second.getOrThrow()
        val model = Robolectric.buildActivity(Activity::class.java).setup().get().getVmFactory().create(ProviderDetailViewModel::class.java)

        model.initialize(providerId)
        model.providerDetailLiveData.observeForever { }
        val deadline = System.currentTimeMillis() + 20_000
        while (model.providerDetailLiveData.value == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(DataProviderAuthStatus.needsVerification, model.providerDetailLiveData.value!!.lastAuthLog?.authStatus)

        TestBackend.runOffMain { model.disconnectProvider() }

        assertEquals(null, TestBackend.runOffMain { app.smartDataProviderRepository.getAuthState(providerId, userId) })
        assertEquals(DataProviderAuthStatus.intentionallyDisconnected,
            TestBackend.runOffMain { app.logRepository.observeProviderAuthLogs(userId).first() }.last().authStatus)
    }
}
