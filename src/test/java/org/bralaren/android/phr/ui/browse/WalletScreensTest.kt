/*
 * Checks the wallet screens against a stub card issuer that each test instance starts and stop()
 * closes. Each test inserts an issued card straight into the repositories through InsertVCsUseCase
 * for the onboarded user, then drives the dashboard. wallet() opens the records tab and navigates
 * to the wallet destination, and cardsShown() collects the card views from the wallet's list. The
 * first test opens the card and checks its QR page, its button and share sheet labels, and
 * deletion, both on screen and in the repository. The second reads the records tab's credential
 * count and the summary on the credentials list.
 */
package org.bralaren.android.phr.ui.browse

import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.nimbusds.jose.JWSObject
import java.util.Date
import org.bralaren.android.phr.MainActivity
import org.bralaren.android.phr.R
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.domain.healthcards.InsertVCsUseCase
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.app
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.ui.Screens.screenShows
import org.bralaren.android.phr.ui.Screens.shown
import org.bralaren.android.phr.ui.Screens.tap
import org.bralaren.android.phr.ui.healthcard.HealthCardComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.healthcards.HealthCardIssuerServer

/**
 * The wallet screens: the wallet lists a stored card, its card screen shows the card's QR code, names its buttons and deletes it;
 * the records tab's verifiable credentials list sums the card up by its resources.
 */
@RunWith(RobolectricTestRunner::class)
class WalletScreensTest {
    private val issuer = HealthCardIssuerServer.start()

    @After
    fun stop() = issuer.close()

    /** The unlocked dashboard's records tab, moved on to the graph's wallet. */
    private fun wallet(): MainActivity {
        // Opened at the records tab; the wallet is reached from there through the nav graph.
        val activity = Screens.dashboard(R.id.browse_data_types_dest)
        Screens.dashboardScreen(activity).findNavController().navigate(R.id.wallet_dest)
        activity.await { Screens.dashboardAt(activity) == R.id.wallet_dest }
        return activity
    }

    /** The stored cards' views in the wallet's list. */
    private fun cardsShown(activity: MainActivity): List<HealthCardComponent> {
        val list = Screens.dashboardScreen(activity).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Walks the view tree depth first and collects each HealthCardComponent at any depth,
        // without looking inside a component itself.
        fun find(view: View): List<HealthCardComponent> = when (view) {
            is HealthCardComponent -> listOf(view)
            is android.view.ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it)) }
            else -> listOf()
        }
        return find(list)
    }

    @Test
    fun theWalletListsAStoredCardWhoseScreenShowsItsQRCodeAndDeletesIt() {
        Screens.onboarded("Ada", "246801")
        val user = TestBackend.runOffMain { app.userRepository.getCurrentUser()!! }.identifier
        val card = issuer.issueCard("""{"resourceType":"Bundle","type":"collection","entry":[{"resource":{"resourceType":"Immunization","status":"completed"}}]}""")
        // Inserted directly, not through the scanner, so the card is already stored when the
        // wallet opens.
        TestBackend.runOffMain { InsertVCsUseCase(app.fhirRecordsDataStoreRepository, app.dataGroupRepository).insertVCs(listOf(JWSObject.parse(card)), null, user, Date()) }

        val activity = wallet()
        // Exactly one card view must be shown before it is tapped.
        activity.await { cardsShown(activity).size == 1 }
        cardsShown(activity).single().performClick()
        activity.await { Screens.dashboardAt(activity) == R.id.wallet_health_card_dest }

        val screen = Screens.dashboardScreen(activity).requireView()
        val pager = screen.findViewById<ViewPager2>(R.id.qrCodePager)
        // The pager must have at least one page before the summary is tapped.
        activity.await { (pager.adapter?.itemCount ?: 0) > 0 }
        screen.findViewById<View>(R.id.summaryLayout).performClick()
        // The card's QR code shows as a page (AndroidSVG draws it only with a device's namespace-aware SAX parser, not on this host's).
        activity.await { pager.isShown && (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)?.itemView?.id == R.id.qr_code_image }

        // Its buttons, and those of the share sheet that its share button opens, say what they do.
        assertEquals(listOf("Delete", "Share card", "Add to Google Wallet", "Add to Samsung Wallet", "Learn more"),
            listOf(R.id.delete, R.id.share, R.id.google_pay, R.id.samsung_pay, R.id.learnMore).map { screen.findViewById<TextView>(it).text.toString() })
        // The share sheet is a dialog; the wait lasts until its file option is shown.
        screen.findViewById<View>(R.id.share).performClick()
        activity.await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.share_file)?.isShown == true }
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Share as a file", "Open in another app", "Save as a file"),
            listOf(R.id.share_file, R.id.share_app, R.id.save_file).map { sheet.findViewById<TextView>(it).text.toString() })
        // Dismissed, so the latest dialog after tapping delete is the confirmation.
        sheet.dismiss()

        screen.findViewById<View>(R.id.delete).performClick()
        activity.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positive_button).performClick()
        activity.await { Screens.dashboardAt(activity) == R.id.wallet_dest }
        activity.await { cardsShown(activity).isEmpty() }
        // The card is gone from storage as well as from the screen.
        assertEquals(emptyList<Any>(), TestBackend.runOffMain { app.healthCardsDataSourceRepository.getHealthCardIds(user) })
    }

    @Test
    @Config(qualifiers = "h2500dp")
    fun theRecordsTabsVerifiableCredentialsListSumsAStoredCardUpByItsResources() {
        Screens.onboarded("Ada", "246801")
        val user = TestBackend.runOffMain { app.userRepository.getCurrentUser()!! }.identifier
        val card = issuer.issueCard("""{"resourceType":"Bundle","type":"collection","entry":[{"resource":{"resourceType":"Patient","name":[{"family":"Lovelace","given":["Ada"]}]}},
            {"resource":{"resourceType":"Immunization","status":"completed"}}]}""")
        // The bundle holds a Patient and an Immunization, the two resources the summary counts.
        TestBackend.runOffMain { InsertVCsUseCase(app.fhirRecordsDataStoreRepository, app.dataGroupRepository).insertVCs(listOf(JWSObject.parse(card)), null, user, Date()) }

        val activity = Screens.dashboard(R.id.browse_data_types_dest)
        val row = app.getString(R.string.verifiable_credentials)
        // windowed(2) matches the count "1" directly before the row's label text.
        activity.await { Screens.texts(Screens.dashboardScreen(activity).requireView()).windowed(2).contains(listOf("1", row)) }
        Screens.idle() // the row that counted 0 leaves the list
        activity.tap(row)
        // Two FHIR resources: the Patient and the Immunization in the issued bundle.
        activity.await { Screens.dashboardAt(activity) == R.id.browse_verifiable_credentials_dest && activity.screenShows("Contains 2 FHIR Resources") }
    }
}
