package org.bralaren.android.phr.data.healthcards

import android.app.Activity
import androidx.activity.ComponentActivity
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.awaitValue
import org.bralaren.android.phr.provider.ProviderStandIns
import org.bralaren.android.phr.provider.ShadowBrowserSelector
import org.bralaren.android.phr.ui.Screens.createLink
import org.bralaren.android.phr.ui.browse.ExpiredWalletViewModel
import org.bralaren.android.phr.ui.browse.WalletViewModel
import org.bralaren.android.phr.ui.shl.SHLInterappCardViewModel
import org.bralaren.android.phr.ui.shl.SHLUiState
import org.bralaren.android.phr.util.getVmFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.shl.ShlServer

/**
 * Health-link wallet (J40, J41): the link the app makes of the user's IPS is kept encrypted in the
 * wallet, listed there, moved to the expired cards once past its expiry, and deleted.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBrowserSelector::class], instrumentedPackages = ["net.openid.appauth"])
class HealthLinkWalletTest {
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication
    private val store = ShlServer.start().also { System.setProperty(ServiceLocatorImpl.IPS_STORE_URL_PROPERTY, it.baseUrl()) }

    @After
    fun stop() {
        store.close()
        System.clearProperty(ServiceLocatorImpl.IPS_STORE_URL_PROPERTY)
    }

    private val factory get() = Robolectric.buildActivity(Activity::class.java).setup().get().getVmFactory()

    private fun wallet() = factory.create(WalletViewModel::class.java).apply { load(app) }.state().awaitValue { !it.isLoading }

    @Test
    fun aCreatedLinkIsKeptListedExpiredAndDeleted() {
        ProviderStandIns.authorizedUser(app)

        val current = createLink("Current", System.currentTimeMillis() + 3_600_000)
        val expired = createLink("Old", System.currentTimeMillis() - 60_000)

        val shown = wallet().shlCardSummaries().single()
        assertEquals(listOf(current.id, current.smartHealthLink, "Current", "Ada Lovelace"), listOf(shown.id, shown.shlLink, shown.title, shown.displayName))
        assertTrue(wallet().hasExpiredCards())
        val old = factory.create(ExpiredWalletViewModel::class.java).apply { load() }.state.awaitValue { !it.loading }.summaries!!.single()
        assertEquals(expired.id, old.id)

        // As the wallet opens a link: by its summary's id.
        val card = factory.create(SHLInterappCardViewModel::class.java)
        card.load(app, Identifier.parse(shown.id), Robolectric.buildActivity(ComponentActivity::class.java).setup().get())
        card.uiState.awaitValue { it is SHLUiState.ShowQrCode }
        card.selectSummary(current.id)
        TestBackend.runOffMain { card.removeShl() }
        assertEquals(emptyList<Any>(), wallet().shlCardSummaries())
    }
}
