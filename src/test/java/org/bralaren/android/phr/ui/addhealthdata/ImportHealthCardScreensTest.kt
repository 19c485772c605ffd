/*
 * Issues two signed cards from a local issuer server, writes both into one file and feeds that
 * file to the add-card screen as the document picker's result. confirmPrompt ties each confirm
 * step to its index argument, so the test waits for the right card before it reads the prompt.
 * Screens.acceptShownCard then accepts the last card and reads back what storage holds.
 */
package org.bralaren.android.phr.ui.addhealthdata

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import java.io.File
import org.bralaren.android.phr.MainActivity
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.ui.healthcard.scan.ConfirmAddHealthCardFragmentArgs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.healthcards.HealthCardIssuerServer

/** Adding health cards on the wallet's add-card screen: from a .smart-health-card file the user picks, each of its cards confirmed in turn. */
@RunWith(RobolectricTestRunner::class)
class ImportHealthCardScreensTest {
    /**
     * One issuer server is started per test instance and closed in stop.
     */
    private val issuer = HealthCardIssuerServer.start()

    @After
    fun stop() = issuer.close()

    /** The confirm screen once it shows the card at [index] of the file's cards, and its prompt. */
    private fun confirmPrompt(activity: MainActivity, index: Int): String {
        // The wait checks both the destination and the index, because the confirm screens for card
        // 1 and card 2 share one destination and only their arguments tell them apart.
        activity.await { Screens.dashboardAt(activity) == R.id.wallet_confirm_add_health_card_dest &&
            ConfirmAddHealthCardFragmentArgs.fromBundle(Screens.dashboardScreen(activity).requireArguments()).index == index }
        return Screens.dashboardScreen(activity).requireView().findViewById<TextView>(R.id.prompt_label).text.toString()
    }

    @Test
    fun theAddCardScreenNamesItsRowsAndBothCardsOfAPickedFileAreConfirmedAndStoredInTurn() {
        Screens.onboarded("Ada", "246801")
        // Each card wraps a one-entry Bundle whose Immunization id is imm-1 or imm-2, so the two
        // JWS strings differ.
        val cards = listOf("imm-1", "imm-2").map { issuer.issueCard("""{"resourceType":"Bundle","type":"collection","entry":[{"resource":{"resourceType":"Immunization","id":"$it","status":"completed"}}]}""") }
        // The file takes the .smart-health-card JSON shape: a verifiableCredential array holding
        // both JWS strings.
        val file = File(kotlin.io.path.createTempDirectory("cards").toFile(), "cards.smart-health-card")
            .apply { writeText("""{"verifiableCredential":["${cards[0]}","${cards[1]}"]}""") }

        val activity = Screens.addCardScreen()
        val rows = listOf(R.id.addFromFileItem, R.id.addFromLinkItem, R.id.addFromProviderItem, R.id.info_link, R.id.scanQrItem)
        assertEquals(listOf("Add from a file", "Add from a link", "Add from a provider", "Learn more", "Scan a QR code"),
            rows.map { Screens.texts(Screens.dashboardScreen(activity).requireView().findViewById(it)).single() })
        Screens.dashboardScreen(activity).requireView().findViewById<View>(R.id.addFromFileItem).performClick()
        // Tapping the file row must launch ACTION_OPEN_DOCUMENT. The shadow then answers that
        // request with RESULT_OK and a file URI, as a document picker would.
        activity.await { shadowOf(activity).peekNextStartedActivityForResult()?.intent?.action == Intent.ACTION_OPEN_DOCUMENT }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))

        assertEquals("Card 1 of 2", confirmPrompt(activity, 0))
        val first = Screens.dashboardScreen(activity).requireView()
        activity.await { first.findViewById<View>(R.id.shc_card).visibility == View.VISIBLE }
        first.findViewById<View>(R.id.accept_button).performClick()
        assertEquals("Card 2 of 2", confirmPrompt(activity, 1))
        // Both sides are sorted, so storage may return the cards in any order; sortedBy keeps the
        // list's nullable element type.
        assertEquals(cards.sorted(), Screens.acceptShownCard(activity).sortedBy { it })
    }
}
