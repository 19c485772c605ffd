/*
 * Tests the add-card screen's routes other than adding directly: the scanner, a pasted SMART
 * Health Link and a pasted card code. Each test instance starts a stub card issuer and a stub link
 * server, and stop() closes both. addCardScreen() onboards a user, grants the camera permission
 * and opens the add-card screen. The link test first creates a passcode-protected link on the stub
 * server and pastes it. The scanner then asks for the passcode, and the accepted card must equal
 * the issued one. A pasted card code skips the scanner and lands on the confirm screen with the
 * card in its arguments.
 */
package org.bralaren.android.phr.ui.healthcard

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.bralaren.android.phr.MainActivity
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.app
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.ui.Screens.click
import org.bralaren.android.phr.ui.Screens.type
import org.bralaren.android.phr.ui.healthcard.scan.ConfirmAddHealthCardFragmentArgs
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.healthcards.HealthCardIssuerServer
import stubs.shl.ShlServer

/** The add-card screen's other ways in: the scanner, and a SMART Health Link the user pastes. */
@RunWith(RobolectricTestRunner::class)
class AddCardRoutesTest {
    private val issuer = HealthCardIssuerServer.start()
    private val links = ShlServer.start()

    @After
    fun stop() {
        issuer.close()
        links.close()
    }

    /** The add-card screen of an onboarded user whose camera the app may use. */
    private fun addCardScreen(): MainActivity {
        Screens.onboarded("Ada", "246801")
        // Granted before the screen opens; two of the tests reach the scanner destination.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        return Screens.addCardScreen()
    }

    @Test
    fun scanOpensTheScanner() {
        val activity = addCardScreen()
        Screens.dashboardScreen(activity).click(R.id.scanQrItem)
        activity.await { Screens.dashboardAt(activity) == R.id.wallet_scan_dest }
    }

    @Test
    fun aPastedLinkToACardIsOpenedWithItsPasscodeConfirmedAndStored() {
        val card = issuer.issueCard("""{"resourceType":"Bundle","type":"collection","entry":[{"resource":{"resourceType":"Immunization","status":"completed"}}]}""")
        // A link to the card's file, as another sharer makes one on its link server.
        val request = """{"data":{"verifiableCredential":["$card"]},"exp":${System.currentTimeMillis() / 1000 + 3600},"passcode":"1234","contentType":"application/smart-health-card"}"""
        // The stub server answers the POST with JSON whose shl field holds the link text.
        val shl = OkHttpClient().newCall(Request.Builder().url(links.baseUrl() + "/create").post(request.toRequestBody("application/json".toMediaType())).build())
            .execute().use { JSONObject(it.body!!.string()).getString("shl") }

        val activity = addCardScreen()
        Screens.dashboardScreen(activity).click(R.id.addFromLinkItem)
        activity.await { Screens.dashboardAt(activity) == R.id.wallet_paste_shl_dest }
        Screens.dashboardScreen(activity).type(R.id.shl_edit_text, shl)
        Screens.dashboardScreen(activity).click(R.id.next_button)

        // The scanner opens the link and asks for its passcode.
        activity.await { Screens.dashboardAt(activity) == R.id.wallet_scan_dest && ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // Must match the passcode the link was created with.
        dialog.findViewById<EditText>(R.id.password_input).setText("1234")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // acceptShownCard returns the cards the scanner showed and accepted; that must be exactly
        // the issued card.
        assertEquals(listOf(card), Screens.acceptShownCard(activity))
    }

    @Test
    fun aPastedCardCodeIsReadAsTheCardsScannedText() {
        val card = issuer.issueCard("""{"resourceType":"Bundle","type":"collection","entry":[{"resource":{"resourceType":"Immunization","status":"completed"}}]}""")
        val activity = addCardScreen()
        Screens.dashboardScreen(activity).click(R.id.addFromLinkItem)
        activity.await { Screens.dashboardAt(activity) == R.id.wallet_paste_shl_dest }
        // The card's QR text instead of a link, so the next screen is the confirm screen, not the
        // scanner.
        Screens.dashboardScreen(activity).type(R.id.shl_edit_text, HealthCardIssuerServer.qrText(card))
        Screens.dashboardScreen(activity).click(R.id.next_button)

        activity.await { Screens.dashboardAt(activity) == R.id.wallet_confirm_add_health_card_dest }
        // The confirm screen receives the cards through its navigation arguments.
        val shown = ConfirmAddHealthCardFragmentArgs.fromBundle(Screens.dashboardScreen(activity).requireArguments()).cards
        assertEquals(listOf(card), shown.toList())
    }
}
