/*
 * Drives the wallet's paste-a-link flow end to end against a local SMART Health Link server. Each
 * test posts an IPS document bundle to the server's create endpoint, pastes the returned link and
 * answers the passcode dialog, which lands on the ingest confirmation screen. The shared helper
 * ingestScreen builds the bundle from a Composition, a Patient and whatever record JSON the test
 * passes. That lets one test check the per-type counts and the storage after accepting, and
 * another the case with no records.
 */
package org.bralaren.android.phr.ui.healthcard.healthlink

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.MainActivity
import org.bralaren.android.phr.R
import org.bralaren.android.phr.awaitValue
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.app
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.ui.Screens.click
import org.bralaren.android.phr.ui.Screens.type
import org.bralaren.android.phr.ui.browse.BrowseResourcesByDataTypeViewModel
import org.bralaren.android.phr.util.getVmFactory
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import stubs.shl.ShlServer

/** IPS ingest: a pasted SMART Health Link whose file is an IPS, its records counted, then stored to be browsed. */
@RunWith(RobolectricTestRunner::class)
class IngestIpsTest {
    /**
     * Started as each test instance is built, so every test gets its own server; stop closes it
     * after the test.
     */
    private val links = ShlServer.start()

    @After
    fun stop() = links.close()

    /**
     * The id doubles as the SNOMED code, and the status code picks the row the record is counted
     * in: two active and one resolved give the counts 2 and 1 checked below. The subject is the
     * bundle's Patient p.
     */
    private fun condition(id: String, status: String) = """{"resourceType":"Condition","id":"$id","subject":{"reference":"Patient/p"},
        "clinicalStatus":{"coding":[{"system":"http://terminology.hl7.org/CodeSystem/condition-clinical","code":"$status"}]},
        "code":{"coding":[{"system":"http://snomed.info/sct","code":"$id"}]},"recordedDate":"2020-01-01"}"""

    /** The ingest screen of a link to an IPS document with these records, pasted by an onboarded user with its passcode. */
    private fun ingestScreen(vararg records: String): MainActivity {
        // Entries are the Composition, then the Patient, then each record appended as
        // ,{"resource":...}. With no records the list holds just the first two and is still valid
        // JSON.
        val ips = """{"resourceType":"Bundle","type":"document","entry":[{"resource":{"resourceType":"Composition","id":"s","status":"final","title":"Ada's summary","date":"2024-01-01"}},
            {"resource":{"resourceType":"Patient","id":"p","name":[{"family":"Lovelace","given":["Ada"]}]}}${records.joinToString("") { ",{\"resource\":$it}" }}]}"""
        // The link expires an hour from now (seconds since the epoch plus 3600) and asks for
        // passcode 1234, which the dialog below is given.
        val request = """{"data":$ips,"exp":${System.currentTimeMillis() / 1000 + 3600},"passcode":"1234"}"""
        // Synchronous POST to the create endpoint; the shl field of the response JSON is the link
        // text pasted later, and use closes the response.
        val shl = OkHttpClient().newCall(Request.Builder().url(links.baseUrl() + "/create").post(request.toRequestBody("application/json".toMediaType())).build())
            .execute().use { JSONObject(it.body!!.string()).getString("shl") }
        Screens.onboarded("Ada", "246801")
        val activity = Screens.addCardScreen()
        Screens.dashboardScreen(activity).click(R.id.addFromLinkItem)
        // Each click only starts a navigation, so every step waits for the destination before
        // touching its views.
        activity.await { Screens.dashboardAt(activity) == R.id.wallet_paste_shl_dest }
        Screens.dashboardScreen(activity).type(R.id.shl_edit_text, shl)
        Screens.dashboardScreen(activity).click(R.id.next_button)
        // Next leads to the scan destination, which asks for the link's passcode in an alert
        // dialog; both must hold before the dialog is read.
        activity.await { Screens.dashboardAt(activity) == R.id.wallet_scan_dest && ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.password_input).setText("1234")
        // Confirming the right passcode lets the app fetch the link's file; an IPS file leads on
        // to the ingest confirmation destination.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        activity.await { Screens.dashboardAt(activity) == R.id.wallet_confirm_ingest_ips_dest }
        return activity
    }

    @Test
    fun anIpsLinksRecordsAreCountedThenStoredForBrowsing() {
        val activity = ingestScreen(condition("c1", "active"), condition("c2", "resolved"), condition("c3", "active"))
        val screen = Screens.dashboardScreen(activity).requireView()
        fun count(row: Int) = screen.findViewById<View>(row).findViewById<TextView>(R.id.data_type_count).text.toString()
        // Counts are read only once the main explanation layout is visible, the state this screen
        // shows when the document holds records.
        activity.await { screen.findViewById<View>(R.id.explanation_main_layout).visibility == View.VISIBLE }
        // Problems (row 7) and resolved problems (row 8).
        assertEquals(listOf("2", "1"), listOf(count(R.id.data_type_row_7), count(R.id.data_type_row_8)))

        // Accepting stores the records and moves on to the browse destination.
        Screens.dashboardScreen(activity).click(R.id.accept_button)
        activity.await { Screens.dashboardAt(activity) == R.id.browse_data_types_dest }
        // A browse view model from the app's factory, limited to conditions; awaitValue skips
        // loading states and empty lists.
        val browse = activity.getVmFactory().create(BrowseResourcesByDataTypeViewModel::class.java)
        browse.ensureInitialized(app, listOf(FHIRRecordType.Conditions))
        browse.getCurrentState()
        val listed = browse.results.awaitValue { !it.isLoading && it.resourceSummaries.isNotEmpty() }.resourceSummaries
        // Summaries are grouped two levels deep; summing the innermost lists counts every stored
        // condition, three here, one per record in the link.
        assertEquals(3, listed.sumOf { d -> d.resourceSummaries.sumOf { it.resourceSummaries.size } })
    }

    @Test
    fun anIpsWithoutRecordsSaysSo() {
        val activity = ingestScreen()
        val screen = Screens.dashboardScreen(activity).requireView()
        // With only the Composition and the Patient, the no-records layout shows and the counts
        // layout stays gone.
        activity.await { screen.findViewById<View>(R.id.explanation_no_records_layout).visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.explanation_main_layout).visibility)
    }
}
