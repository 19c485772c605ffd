package org.bralaren.android.phr.ui.addhealthdata

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import java.io.File
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.ui.Screens.shown
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.healthcards.HealthCardIssuerServer

/** Adding a health card (J40) on the wallet's add-card screen: from a .smart-health-card file the user picks. */
@RunWith(RobolectricTestRunner::class)
class ImportHealthCardScreensTest {
    private val issuer = HealthCardIssuerServer.start()

    @After
    fun stop() = issuer.close()

    @Test
    fun aCardFromAPickedFileIsConfirmedAndStored() {
        Screens.onboarded("Ada", "246801")
        val card = issuer.issueCard("""{"resourceType":"Bundle","type":"collection","entry":[{"resource":{"resourceType":"Immunization","status":"completed"}}]}""")
        val file = File(kotlin.io.path.createTempDirectory("cards").toFile(), "card.smart-health-card").apply { writeText("""{"verifiableCredential":["$card"]}""") }

        val activity = Screens.addCardScreen()
        Screens.dashboardScreen(activity).requireView().findViewById<View>(R.id.addFromFileItem).performClick()
        activity.await { shadowOf(activity).peekNextStartedActivityForResult()?.intent?.action == Intent.ACTION_OPEN_DOCUMENT }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))

        assertEquals(listOf(card), Screens.acceptShownCard(activity))
    }
}
