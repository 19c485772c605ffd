/*
 * Tests connecting the user's DID to a provider and fetching verifiable credentials, both through
 * the provider detail screen and by driving ProviderDetailViewModel and FetchVCWorker directly.
 * Both paths first point the app's DID resolver at the issuer server and have the R4 server issue
 * through it. They then authorize a user whose record holds one Immunization or none. The screen
 * test clicks the connect row, closes the dialog with its negative button, clicks the fetch row
 * and polls until a health card is stored. The direct tests run FetchVCWorker with the input its
 * work request carries and read the Result.
 */
package org.bralaren.android.phr.providerdetail

import android.app.Activity
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.nimbusds.jose.JWSObject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.provider.ProviderStandIns
import org.bralaren.android.phr.provider.ProviderStandIns.providerId
import org.bralaren.android.phr.provider.ShadowBrowserSelector
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.ui.accountsummary.AccountSummaryViewModel
import org.bralaren.android.phr.ui.provider.ProviderDetailViewModel
import org.bralaren.android.phr.util.getVmFactory
import org.bralaren.android.phr.worker.datafetch.FetchVCWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.healthcards.HealthCardIssuerServer

/**
 * Connecting a DID to a provider and fetching its credentials: the account summary makes the
 * user's DID, the provider detail screen's DID row connects it over SIOP to the provider's issuer, and
 * FetchVCWorker, queued per provider and user, stores the verified credentials as health cards.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBrowserSelector::class], instrumentedPackages = ["net.openid.appauth"])
class ConnectDidTest {
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication
    /**
     * Each test gets its own issuer server, because JUnit builds a new instance of the class for
     * every test.
     */
    private val issuer = HealthCardIssuerServer.start()
    /**
     * The one Immunization the issuer can put into a credential. Its id, imm-1, is what the
     * credential's vc claim is checked for.
     */
    private val shot = """{"resourceType":"Immunization","id":"imm-1","status":"completed",
        "vaccineCode":{"coding":[{"system":"http://hl7.org/fhir/sid/cvx","code":"207"}]},"patient":{"reference":"Patient/pat-1"},"occurrenceDateTime":"2021-01-01"}"""

    init {
        // Enqueued work (FetchVCWorker, queued by the refresh) runs at once, as androidx.work.testing runs it.
        TestBackend.startTestWorkManager()
    }

    /** An authorized provider whose patient has [immunized] a shot on record; the user's DID connected when [connect]. */
    private fun provider(immunized: Boolean, connect: Boolean): Pair<ProviderDetailViewModel, Identifier<User>> {
        // Set before authorizing, so every DID lookup made afterwards goes to this issuer.
        System.setProperty(ServiceLocatorImpl.DID_RESOLVER_URL_PROPERTY, issuer.resolverUrl())
        ProviderStandIns.r4.issuing(issuer)
        // listOfNotNull(shot.takeIf { immunized }) gives just the shot when immunized and nothing
        // otherwise. The record therefore holds either one Immunization or none.
        val userId = ProviderStandIns.authorizedUser(app, *listOfNotNull(shot.takeIf { immunized }).toTypedArray(), fetch = false, host = false)
        // The view models come from the factory of an Activity taken through setup().
        val factory = Robolectric.buildActivity(Activity::class.java).setup().get().getVmFactory()
        val model = factory.create(ProviderDetailViewModel::class.java)
        // createDid runs before connectDID reads the DID from observeDID, so the first value
        // observed is the DID just made.
        if (connect) TestBackend.runOffMain {
            factory.create(AccountSummaryViewModel::class.java).createDid(userId)
            val provider = app.smartDataProviderRepository.getDataProvider(providerId)!!
            // The same model builds the SIOP request for this user and provider, and the request
            // goes straight into connectDID.
            model.connectDID(userId, provider, app.didRepository.observeDID(userId).first()!!, model.createSiopRequest(userId, provider))
        }
        return model to userId
    }

    @Test
    @Config(qualifiers = "h2500dp") // the account tab's provider rows lie below its profile
    fun theDetailsDidRowConnectsTheDidAndFetchesTheCredentialsAsHealthCards() {
        Screens.freshInstall()
        System.setProperty(ServiceLocatorImpl.DID_RESOLVER_URL_PROPERTY, issuer.resolverUrl())
        ProviderStandIns.r4.issuing(issuer)
        val userId = ProviderStandIns.authorizedUser(app, shot, onboard = true, fetch = false, host = false)
        TestBackend.runOffMain { app.didRepository.createDID(userId) }
        val activity = ProviderStandIns.unlockedDashboard(app, userId)
        val detail = ProviderStandIns.openDetail(activity)
        // Finds the first child of the detail list whose texts include the label's string. It
        // gives null while no such row is shown.
        val row = { label: Int -> detail.findViewById<RecyclerView>(R.id.recycler_view).children.firstOrNull { app.getString(label) in Screens.texts(it) } }

        // The connect row only appears once the detail has loaded, so the click waits for it.
        activity.await { row(R.string.connect_did) != null }
        row(R.string.connect_did)!!.findViewById<View>(R.id.button).performClick()
        activity.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The dialog is closed with its negative button. The fetch row appearing next shows that
        // the connection still went through.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.negative_button).performClick()
        activity.await { row(R.string.fetch_vcs) != null }
        val did = TestBackend.runOffMain { app.didRepository.observeDID(userId).first()!! }
        // The connection is recorded in the provider's auth state as the DID's short identifier.
        assertEquals(did.shortIdentifier, TestBackend.runOffMain { app.smartDataProviderRepository.getAuthState(providerId, userId) }?.connectedDIDShortIdentifier)
        row(R.string.fetch_vcs)!!.findViewById<View>(R.id.button).performClick()

        val cards = app.healthCardsDataSourceRepository
        val jws = TestBackend.runOffMain {
            // Polls every 50 ms, for up to 15 seconds (about 300 checks), for the queued worker to
            // store a card. withTimeout throws if no card arrives in that time.
            withTimeout(15_000) {
                while (cards.getHealthCardIds(userId).isEmpty()) delay(50)
                cards.getHealthCardIds(userId).map { cards.getVerifiableCredentialJws(userId, it) }
            }
        }.single().let { JWSObject.parse(it).payload.toJSONObject() }
        // The card must be issued by the issuer's DID to the connected DID's short identifier, and
        // its vc must carry the Immunization.
        assertEquals(issuer.did(), jws["iss"])
        assertEquals(did.shortIdentifier, jws["sub"])
        assertTrue(jws["vc"].toString().contains("imm-1"))
    }

    /**
     * Runs FetchVCWorker in place rather than through WorkManager, using the input data of the
     * work request the app would queue for this provider and user. startWork().get() blocks until
     * the Result is ready.
     */
    private fun fetchVCs(userId: Identifier<User>) = TestBackend.runOffMain {
        TestListenableWorkerBuilder.from(app, FetchVCWorker::class.java)
            .setInputData(FetchVCWorker.createWorkRequest(providerId, userId).workSpec.input).build().startWork().get()
    }

    @Test
    fun withoutAConnectedDidTheProviderRefusesAndWithoutShotsItIssuesNoCards() {
        val (_, stranger) = provider(immunized = true, connect = false)
        // The user is authorized but their DID was never connected: the worker fails and no card
        // is stored.
        assertTrue(fetchVCs(stranger) is ListenableWorker.Result.Failure)
        assertEquals(0, TestBackend.runOffMain { app.healthCardsDataSourceRepository.getHealthCardIds(stranger) }.size)

        val (_, unvaccinated) = provider(immunized = false, connect = true)
        // The user is connected but has no Immunization: the worker succeeds, yet there is nothing
        // to issue, so no card is stored.
        assertTrue(fetchVCs(unvaccinated) is ListenableWorker.Result.Success)
        assertEquals(0, TestBackend.runOffMain { app.healthCardsDataSourceRepository.getHealthCardIds(unvaccinated) }.size)
    }
}
