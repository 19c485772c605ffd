/*
 * Exercises the wallet's health links on Robolectric. The first test creates one current and one
 * expired link with Screens.createLink and reads them back through WalletViewModel,
 * ExpiredWalletViewModel and SHLInterappCardViewModel, then removes the current one. The second
 * test moves through the real dashboard to a link's detail screen, checks its buttons, sends a
 * save result back through PhrViewModel, and deletes the link from the screen. Both tests use the
 * link store server that each test instance starts; its base URL goes into a system property
 * before any app code runs, and stop clears that property again.
 */
package org.bralaren.android.phr.data.healthcards

import android.app.Activity
import android.content.pm.PackageInfo
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.bralaren.android.phr.PhrViewModel
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.ui.browse.WalletDirections
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SHLType
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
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
 * Health-link wallet: the link the app makes of the user's IPS is kept encrypted in the
 * wallet, listed there, moved to the expired cards once past its expiry, and deleted; its screen saves it to Google
 * Wallet and deletes it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBrowserSelector::class], instrumentedPackages = ["net.openid.appauth"])
class HealthLinkWalletTest {
    /**
     * A getter, so each access reads the application Robolectric built for the running test rather
     * than one stored when the instance was made.
     */
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication
    /**
     * The server starts and the property is set in the same initializer, so the store URL is
     * already in place before a test body reaches the service locator.
     */
    private val store = ShlServer.start().also { System.setProperty(ServiceLocatorImpl.IPS_STORE_URL_PROPERTY, it.baseUrl()) }

    /**
     * Closing the server and clearing the property mean no later test resolves the store URL to
     * this closed server.
     */
    @After
    fun stop() {
        store.close()
        System.clearProperty(ServiceLocatorImpl.IPS_STORE_URL_PROPERTY)
    }

    /**
     * Builds and sets up a new Activity on every access, so each call gives a new factory rather
     * than one kept from an earlier call.
     */
    private val factory get() = Robolectric.buildActivity(Activity::class.java).setup().get().getVmFactory()

    /**
     * Loads the wallet and blocks until its state stops loading. Call it again after each change
     * to get a new snapshot of the stored links.
     */
    private fun wallet() = factory.create(WalletViewModel::class.java).apply { load(app) }.state().awaitValue { !it.isLoading }

    @Test
    fun aCreatedLinkIsKeptListedExpiredAndDeleted() {
        ProviderStandIns.authorizedUser(app)

        // Expiries are epoch milliseconds: one is an hour ahead (3_600_000) and one is a minute
        // past (60_000). Each list should therefore get exactly one link.
        val current = createLink("Current", System.currentTimeMillis() + 3_600_000)
        val expired = createLink("Old", System.currentTimeMillis() - 60_000)

        // single() fails if the expired link also appears among the current summaries, so this
        // checks how the links are split as well as the fields.
        val shown = wallet().shlCardSummaries().single()
        assertEquals(listOf(current.id, current.smartHealthLink, "Current", "Ada Lovelace"), listOf(shown.id, shown.shlLink, shown.title, shown.displayName))
        assertTrue(wallet().hasExpiredCards())
        // The expired list is loaded on its own view model, and it must hold only the link whose
        // expiry has passed.
        val old = factory.create(ExpiredWalletViewModel::class.java).apply { load() }.state.awaitValue { !it.loading }.summaries!!.single()
        assertEquals(expired.id, old.id)

        // As the wallet opens a link: by its summary's id.
        val card = factory.create(SHLInterappCardViewModel::class.java)
        // The summary's string id is parsed back into an Identifier. Waiting for ShowQrCode makes
        // sure loading has finished before a summary is selected.
        card.load(app, Identifier.parse(shown.id), Robolectric.buildActivity(ComponentActivity::class.java).setup().get())
        card.uiState.awaitValue { it is SHLUiState.ShowQrCode }
        card.selectSummary(current.id)
        // removeShl runs off the main thread. The expired link was never in the current list, so a
        // fresh snapshot must now be empty.
        TestBackend.runOffMain { card.removeShl() }
        assertEquals(emptyList<Any>(), wallet().shlCardSummaries())
    }

    @Test
    fun aLinksScreenNamesItsButtonsHandsGoogleWalletsResultToItsRequestAndDeletesTheLinkWithNoErrorAfterLeaving() {
        // Onboards a user with a name and passcode and opens the dashboard on the browse
        // destination. The wallet is reached from there.
        Screens.onboarded("Ada", "246801")
        // Makes the wallet app's package look installed before the detail screen is opened. The
        // screen's save button is later waited on until it shows.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.apps.walletnfcrel" })
        val activity = Screens.dashboard(R.id.browse_data_types_dest)
        // The user's IPS link on the store (the app unlocked), kept as the IPS screen keeps a link it has made.
        val request = """{"data":{"resourceType":"Bundle","type":"document"},"exp":${System.currentTimeMillis() / 1000 + 3600},"passcode":"1234"}"""
        // Creates the link on the store directly over HTTP. Here exp is in seconds (current millis
        // / 1000 + 3600, one hour ahead), while SHLBundle below takes millisecond times.
        val made = OkHttpClient().newCall(Request.Builder().url(store.baseUrl() + "/create").post(request.toRequestBody("application/json".toMediaType())).build())
            .execute().use { JSONObject(it.body!!.string()) }
        // The value saveHealthCard returns becomes the string argument of the shlCard navigation
        // action below.
        val link = TestBackend.runOffMain {
            app.healthCardsDataSourceRepository.saveHealthCard(app.userRepository.getCurrentUser()!!.identifier, SHLBundle(SHLType.IPS,
                made.getString("id"), "Mine", made.getString("shl"), System.currentTimeMillis(), System.currentTimeMillis() + 3_600_000, "Ada", "", null, null))
        }
        // Navigates in two steps and waits for each destination, so the detail screen sits above
        // the wallet and returning lands on wallet_dest.
        Screens.dashboardScreen(activity).findNavController().navigate(R.id.wallet_dest)
        activity.await { Screens.dashboardAt(activity) == R.id.wallet_dest }
        Screens.dashboardScreen(activity).findNavController().navigate(WalletDirections.shlCard("$link"))
        activity.await { Screens.dashboardAt(activity) == R.id.wallet_shl_card_detail_dest }
        // The root view of the fragment now on top of the dashboard; every button below is looked
        // up inside it.
        val screen = Screens.dashboardScreen(activity).requireView()
        val google = screen.findViewById<View>(R.id.button_save_to_google)
        activity.await { google.isShown }
        // Compares all five labels as one list, so a wrong or missing text shows in a single
        // failure.
        assertEquals(listOf("Delete", "Share card", "Add to Google Wallet", "Add to Samsung Wallet", "View card"),
            listOf(R.id.btn_delete_shl, R.id.btn_share_shl, R.id.button_save_to_google, R.id.button_save_to_samsung, R.id.btn_shl_view).map { screen.findViewById<TextView>(it).text.toString() })

        // Google Wallet's answer to the save request comes to the activity that started it, and on to the request.
        google.performClick()
        // Save first shows a confirmation dialog, and its positive button has to be clicked before
        // any request is made.
        activity.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positive_button).performClick()
        // The field is private, so it is read by reflection. It is non-null while a save request
        // waits and null once a result has been handed on.
        val waiting = PhrViewModel::class.java.getDeclaredField("walletResponseHandler").apply { isAccessible = true }
        // Obtained with the activity as owner, so it is the activity-scoped PhrViewModel that
        // holds the handler.
        val phr = ViewModelProvider(activity, activity.getVmFactory())[PhrViewModel::class.java]
        activity.await { waiting.get(phr) != null }
        // Delivers RESULT_OK with request code 2 to the activity. A null handler right afterwards
        // shows the result reached the waiting request.
        shadowOf(activity).callOnActivityResult(2, Activity.RESULT_OK, null)
        assertEquals(null, waiting.get(phr))

        // Deleted, the screen goes back to the wallet and says so (after it has left: no error on the main thread).
        val uncaught = mutableListOf<Throwable>()
        // Collects exceptions thrown on the main thread while the screen is torn down. An error
        // raised after leaving then fails the assertion instead of going unseen.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> uncaught += e }
        screen.findViewById<View>(R.id.btn_delete_shl).performClick()
        activity.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positive_button).performClick()
        val said = { app.getString(R.string.deleted) in Screens.texts(activity.window.decorView) }
        // Waits until the wallet is back and either the deleted message shows or an exception has
        // arrived. An error therefore ends the wait early instead of running it to its timeout.
        activity.await { Screens.dashboardAt(activity) == R.id.wallet_dest && (said() || uncaught.isNotEmpty()) }
        // Removes the collecting handler before the assertions, so it does not outlive this test.
        Thread.currentThread().uncaughtExceptionHandler = null
        assertEquals(emptyList<Throwable>(), uncaught)
        assertTrue(said())
        // The list is empty after the delete, so the delete reached the repository and not only
        // the screen.
        assertEquals(emptyList<Any>(), wallet().shlCardSummaries())
    }
}
