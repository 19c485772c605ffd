/*
 * Runs one-time health card sharing with a registered calling app from start to finish under
 * Robolectric. Setup resets the repository, installs the SHC content provider under its authority,
 * onboards a user and registers the caller, so the caller is known before it asks. The main test
 * stores two cards, locks the app and has the caller request authorization. It then drives the
 * consent activity through the passcode, the card list and the detail screen, and reads the
 * returned URI back through the content resolver. Last, it decrypts that result with the caller's
 * own keyset.
 */
package org.bralaren.android.phr.ui.authorization

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.crypto.tink.HybridDecrypt
import com.google.crypto.tink.subtle.Base64
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.ECDSASigner
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.gen.ECKeyGenerator
import com.nimbusds.jwt.SignedJWT
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import org.bralaren.android.common.interapp.InterappException
import org.bralaren.android.common.interapp.InterappResultCode
import org.bralaren.android.common.interapp.dataquery.cardtypes.InterappHealthCardType
import org.bralaren.android.common.interapp.verifiablecredential.CardInterappJsonResponse
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.contentprovider.exportvc.SHCContentProvider
import org.bralaren.android.phr.domain.healthcards.InsertVCsUseCase
import org.bralaren.android.phr.service.interapp.CallingApp
import org.bralaren.android.phr.ui.Screens.settle
import org.bralaren.android.phr.ui.Screens.texts
import org.bralaren.android.phr.ui.healthcard.scan.AddHealthCardViewModel
import org.bralaren.android.phr.ui.healthcard.scan.ScannerViewModel
import org.bralaren.android.phr.ui.healthcard.scan.ValidatorResult
import org.bralaren.android.phr.util.getVmFactory
import org.bralaren.commonhealth.commontrust.barcodescanner.ScannedBarcode
import org.bralaren.commonhealth.commontrust.util.HealthCardContents
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.healthcards.HealthCardIssuerServer

/** One-time sharing of the user's health cards with a registered app, from its request to the card it reads. */
@RunWith(RobolectricTestRunner::class)
class SingleInterappConsentTest {
    /**
     * The application under test, cast so its repositories can be reached directly.
     */
    private val app = RuntimeEnvironment.getApplication() as PHRApplication
    /**
     * Its register(), singleAuthorization() and encryptionKey drive the request side and later
     * decrypt what the consent screen returns.
     */
    private val caller = CallingApp(app)
    /**
     * Started when JUnit builds the test instance and closed in stop() after each test.
     */
    private val issuer = HealthCardIssuerServer.start()

    @Before
    fun onboarded() {
        TestBackend.startHost()
        TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }
        // Registered under this authority so the result URI handed back by the consent screen can
        // be opened through app.contentResolver at the end of the first test.
        TestBackend.installProvider(SHCContentProvider::class.java, "org.bralaren.android.phr.shccontentprovider")
        CallingApp.onboard(app)
        // Comes after onboarding; the stranger in the second test is never registered.
        caller.register()
    }

    @After
    fun stop() = issuer.close()

    /** A health card in the user's wallet, as a connected DID's issuer hands one out. */
    private fun storedCard(): String {
        // A fresh P-256 key per call, whose key ID goes into the JWS header.
        val key = ECKeyGenerator(Curve.P_256).keyID("issuer-key").generate()
        // The credential is typed with the SHC card type id, the same id the first test requests,
        // so this card is a candidate in the consent list.
        val payload = """{"iss":"did:example:issuer","iat":1700000000,"vc":{"@context":["https://www.w3.org/2018/credentials/v1"],"type":["VerifiableCredential","${InterappHealthCardType.SHC.id}"],
            "credentialSubject":{"fhirVersion":"4.0.1","fhirBundle":{"resourceType":"Bundle","type":"collection"}}}}"""
        val vc = JWSObject(JWSHeader.Builder(JWSAlgorithm.ES256).keyID(key.keyID).build(), Payload(payload)).apply { sign(ECDSASigner(key)) }
        TestBackend.runOffMain {
            val user = app.userRepository.getCurrentUser()!!.identifier
            // getCurrentUser()!! throws unless setup has onboarded a user.
            InsertVCsUseCase(app.fhirRecordsDataStoreRepository, app.dataGroupRepository).insertVCs(listOf(vc), null, user, Date())
        }
        return vc.serialize()
    }

    /** A SMART Health Card as an issuer signs it (payload DEFLATE-compressed), scanned and added as the confirm screen adds it. */
    private fun scannedCard(): String {
        // The patient name and vaccine text are the strings the first test looks for on the list
        // row and on the detail screen.
        val card = issuer.issueCard("""{"resourceType":"Bundle","type":"collection","entry":[{"resource":{"resourceType":"Patient","name":[{"given":["Ada"],"family":"Scanned"}]}},
            {"resource":{"resourceType":"Immunization","status":"completed","vaccineCode":{"text":"Measles vaccine"}}}]}""")
        // Built but never set up; it only serves as context and view model owner for the scanner
        // and add-card view models.
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val scanner = activity.getVmFactory().create(ScannerViewModel::class.java)
        TestBackend.runOffMain {
            // The view model calls run on the main dispatcher inside runOffMain's coroutine.
            withContext(Dispatchers.Main) {
                scanner.handleBarcode(activity, ScannedBarcode.Text(HealthCardIssuerServer.qrText(card)))
                // single() needs exactly one scanned result, and the casts fail unless it is
                // Accepted and holds a VC.
                val scanned = ((scanner.scanVcs(activity).single() as ValidatorResult.Accepted).contents as HealthCardContents.VC).smartHealthCardVerifiableCredential
                activity.getVmFactory().create(AddHealthCardViewModel::class.java).saveCard(activity, scanned, Date(), "scan")
            }
        }
        // The issuer's compact card, which the test compares with what the caller decrypts.
        return card
    }

    @Test
    fun theLockedAppAsksThePasscodeThenTheCardTheUserTicksIsReturnedToTheAppEncryptedForIt() {
        // A second card, so the list has two rows and the test must pick the scanned one.
        storedCard()
        val card = scannedCard()
        // Locked, so the consent screen shows the passcode lock first.
        app.screenLockRepository.lock()
        val (code, answer) = caller.singleAuthorization(InterappHealthCardType.SHC.id)
        assertEquals(InterappResultCode.RESULT_CODE_OK.resultCode, code)

        // The answer carries the consent screen's launch intent as an intent-scheme URI.
        val launch = Intent.parseUri(answer.getString("AUTH_LAUNCH_REQUEST_URI"), Intent.URI_INTENT_SCHEME)
        val screen = Robolectric.buildActivity(SingleInterappConsentActivity::class.java, launch).setup().get()
        // Looked up again on each call, so it reflects whatever fragment is in the lock frame at
        // that moment.
        val lock = { screen.supportFragmentManager.findFragmentById(R.id.screenLockFrame)?.view }
        assertTrue(settle { lock()?.findViewById<View>(R.id.dots_container)?.hasOnClickListeners() == true })
        val error = lock()!!.findViewById<TextView>(R.id.error_text_view)
        // A wrong code: the error text must appear and then hide again before the next code is
        // typed.
        lock()!!.findViewById<TextView>(R.id.hidden_text_input).text = "000000"
        assertTrue(settle { error.visibility == View.VISIBLE })
        assertTrue(settle { error.visibility == View.GONE })
        // The rows below appear only once this code unlocks the screen.
        lock()!!.findViewById<TextView>(R.id.hidden_text_input).text = "135792"

        val host = { screen.supportFragmentManager.findFragmentById(R.id.frame) as NavHostFragment? }
        val rows = { host()?.childFragmentManager?.primaryNavigationFragment?.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        // Waits until adapter positions 1 and 2 are both bound, then picks the one named Ada
        // Scanned; single() needs exactly one match.
        val row = { rows()?.let { list -> (1..2).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
            .takeIf { it.size == 2 }?.single { it.findViewById<TextView>(R.id.patientNameText).text == "Ada Scanned" } } }
        assertTrue(settle { row() != null })
        row()!!.findViewById<View>(R.id.container).performClick()
        // The detail destination must show both the patient's name and the immunization from the
        // scanned bundle.
        assertTrue(settle { host()!!.navController.currentDestination?.id == R.id.health_card_record_detail_dest &&
            host()!!.childFragmentManager.primaryNavigationFragment?.view?.let { texts(it) }?.containsAll(listOf("Ada Scanned", "Measles vaccine")) == true })
        screen.onSupportNavigateUp()

        // The row is found again after going back, since the list's views are rebound.
        assertTrue(settle { row() != null })
        row()!!.findViewById<View>(R.id.checkBox).performClick()
        screen.findViewById<Button>(R.id.positiveButton).performClick()
        // Confirming finishes the activity with its result intent set.
        assertTrue(settle { screen.isFinishing })

        // The result URI points at the installed provider and yields a signed JWT.
        val token = app.contentResolver.openInputStream(shadowOf(screen).resultIntent.data!!)!!.use { String(it.readBytes()) }
        val encrypted = Base64.decode(SignedJWT.parse(token).jwtClaimsSet.getStringClaim("content_bytes_b64"))
        // Decrypted with the caller's private keyset and no context info, giving a JSON list of
        // shared cards.
        val shared = Json.decodeFromString<List<CardInterappJsonResponse>>(
            String(caller.encryptionKey.getPrimitive(HybridDecrypt::class.java).decrypt(encrypted, null)))
        // Only the ticked scanned card comes back, not the stored one.
        assertEquals(listOf(card), shared.map { it.payload })
    }

    @Test
    fun anAppOutsideTheDirectoryIsRefusedTheConsentScreen() {
        // A package name that was never registered.
        val stranger = CallingApp(app, "org.example.stranger")

        val (code, answer) = stranger.singleAuthorization(InterappHealthCardType.SHC.id)

        assertEquals(InterappResultCode.RESULT_CODE_ERROR.resultCode, code)
        // fromBundle rebuilds the exception from the answer, so its class shows why the request
        // was refused.
        assertEquals(InterappException.ClientApplicationValidationFailed::class.java, InterappException.fromBundle(answer).javaClass)
    }
}
