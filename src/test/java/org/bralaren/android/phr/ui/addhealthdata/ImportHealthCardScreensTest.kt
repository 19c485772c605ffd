package org.bralaren.android.phr.ui.addhealthdata

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.navigation.fragment.findNavController
import java.io.File
import org.bralaren.android.phr.MainActivity
import org.bralaren.android.phr.R
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.app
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

    /** The unlocked dashboard's records tab, moved on to the graph's add-card screen. */
    private fun addCardScreen(): MainActivity {
        val activity = Screens.dashboard(R.id.browse_data_types_dest)
        Screens.dashboardScreen(activity).findNavController().navigate(R.id.wallet_add_card_dest)
        activity.await { Screens.dashboardAt(activity) == R.id.wallet_add_card_dest }
        return activity
    }

    @Test
    fun aCardFromAPickedFileIsConfirmedAndStored() {
        Screens.onboarded("Ada", "246801")
        val card = issuer.issueCard("""{"resourceType":"Bundle","type":"collection","entry":[{"resource":{"resourceType":"Immunization","status":"completed"}}]}""")
        val file = File(kotlin.io.path.createTempDirectory("cards").toFile(), "card.smart-health-card").apply { writeText("""{"verifiableCredential":["$card"]}""") }

        val activity = addCardScreen()
        Screens.dashboardScreen(activity).requireView().findViewById<View>(R.id.addFromFileItem).performClick()
        activity.await { shadowOf(activity).peekNextStartedActivityForResult()?.intent?.action == Intent.ACTION_OPEN_DOCUMENT }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))

        activity.await { Screens.dashboardAt(activity) == R.id.wallet_confirm_add_health_card_dest }
        val confirm = Screens.dashboardScreen(activity).requireView()
        activity.await { confirm.findViewById<View>(R.id.shc_card).visibility == View.VISIBLE }
        confirm.findViewById<View>(R.id.accept_button).performClick()
        activity.await { Screens.dashboardAt(activity) == R.id.browse_data_types_dest }

        val user = TestBackend.runOffMain { app.userRepository.getCurrentUser()!! }.identifier
        val cards = app.healthCardsDataSourceRepository
        assertEquals(listOf(card), TestBackend.runOffMain { cards.getHealthCardIds(user).map { cards.getVerifiableCredentialJws(user, it) } })
    }
}
