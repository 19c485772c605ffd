/*
 * Checks that a file opened with the app is imported as a health card after the passcode unlock. A
 * DID resolver property points at the stub issuer, so the issued credential can be checked against
 * the issuer's DID. Two files hold the same JSON and differ only by extension. The .json file
 * launches MainActivity without setting a launch-context file, and the .fhir-backed-vc file is
 * then delivered as a new intent. After the unlock, the test waits for the stored card and checks
 * its issuer.
 */
package org.bralaren.android.phr.ui.healthcard

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.nimbusds.jose.JWSObject
import org.bralaren.android.phr.MainActivity
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.app
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.ui.Screens.settle
import org.bralaren.android.phr.ui.Screens.shown
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.healthcards.HealthCardIssuerServer
import java.io.File

/** A .fhir-backed-vc file opened with the app: imported as a health card once the unlocked dashboard shows. */
@RunWith(RobolectricTestRunner::class)
class VcFileImportTest {
    /**
     * Issues the credential and serves the DID resolver URL set at the start of the test.
     */
    private val issuer = HealthCardIssuerServer.start()

    /** As a file manager opens it: typed, as the manifest's filter (any mime type) requires. */
    private fun view(file: File) = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/octet-stream")

    @Test
    fun aFhirBackedVcFileOpenedWithTheAppIsImportedAndAnyOtherFileIsNot() {
        System.setProperty(ServiceLocatorImpl.DID_RESOLVER_URL_PROPERTY, issuer.resolverUrl())
        Screens.onboarded("Ada", "246801")
        // Issued to a holder DID, with a bundle holding one Immunization.
        val vc = issuer.issueVc("did:example:holder", """{"resourceType":"Bundle","type":"collection","entry":[{"fullUrl":"resource:0","resource":
            {"resourceType":"Immunization","id":"imm-1","status":"completed","vaccineCode":{"coding":[{"system":"http://hl7.org/fhir/sid/cvx","code":"207"}]},"occurrenceDateTime":"2021-01-01"}}]}""")
        // A folder without dots: the manifest's pathPattern (".*" stops at the path's first dot) takes such paths.
        val dir = kotlin.io.path.createTempDirectory("import").toFile()
        // The same content in both files, so only the extension decides the outcome.
        val files = listOf("card.json", "card.fhir-backed-vc").map { File(dir, it).apply { writeText("""{"verifiableCredential":["$vc"]}""") } }

        // The manifest routes a VIEW of the .fhir-backed-vc file to MainActivity alone.
        assertEquals(MainActivity::class.java.name, app.packageManager.queryIntentActivities(view(files[1]), 0).single().activityInfo.name)

        val controller = Robolectric.buildActivity(MainActivity::class.java, view(files[0])).setup()
        // Opening the .json file records no file in the launch context.
        assertEquals(null, app.launchContextRepository.launchContext?.fhirBackedVCFile)
        // Delivers the .fhir-backed-vc file to the running activity as a new intent.
        controller.newIntent(view(files[1]))
        val activity = controller.get()
        val lockScreen = { activity.supportFragmentManager.findFragmentById(R.id.screen_lock_fragment)?.view }
        // The lock screen takes a passcode once tapping its dots brings up the keyboard.
        settle { activity.shown(R.id.screen_lock_frame) && lockScreen()?.findViewById<View>(R.id.dots_container)?.hasOnClickListeners() == true }
        // The passcode given at onboarding.
        lockScreen()!!.findViewById<TextView>(R.id.hidden_text_input).setText("246801")
        activity.await { activity.shown(R.id.dashboard_frame) }

        val user = TestBackend.runOffMain { app.userRepository.getCurrentUser()!! }.identifier
        val cards = app.healthCardsDataSourceRepository
        // Waits until the import has stored at least one card for the user.
        activity.await { TestBackend.runOffMain { cards.getHealthCardIds(user) }.isNotEmpty() }
        val jws = TestBackend.runOffMain { cards.getHealthCardIds(user).map { cards.getVerifiableCredentialJws(user, it) } }.single()
        // The stored JWS carries the stub issuer's DID as its iss claim.
        assertEquals(issuer.did(), JWSObject.parse(jws).payload.toJSONObject()["iss"])
    }
}
