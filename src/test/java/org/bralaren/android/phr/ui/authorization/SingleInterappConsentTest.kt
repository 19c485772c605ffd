package org.bralaren.android.phr.ui.authorization

import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** One-time sharing of the user's health cards with a registered app (J50), from its request to the card it reads. */
@RunWith(RobolectricTestRunner::class)
class SingleInterappConsentTest {
    private val app = RuntimeEnvironment.getApplication() as PHRApplication
    private val caller = CallingApp(app)

    @Before
    fun onboarded() {
        TestBackend.startHost()
        TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }
        TestBackend.installProvider(SHCContentProvider::class.java, "org.bralaren.android.phr.shccontentprovider")
        CallingApp.onboard(app)
        caller.register()
    }

    /** A health card in the user's wallet, as a connected DID's issuer hands one out. */
    private fun storedCard(): String {
        val key = ECKeyGenerator(Curve.P_256).keyID("issuer-key").generate()
        val payload = """{"iss":"did:example:issuer","iat":1700000000,"vc":{"@context":["https://www.w3.org/2018/credentials/v1"],"type":["VerifiableCredential","${InterappHealthCardType.SHC.id}"],
            "credentialSubject":{"fhirVersion":"4.0.1","fhirBundle":{"resourceType":"Bundle","type":"collection"}}}}"""
        val vc = JWSObject(JWSHeader.Builder(JWSAlgorithm.ES256).keyID(key.keyID).build(), Payload(payload)).apply { sign(ECDSASigner(key)) }
        TestBackend.runOffMain {
            val user = app.userRepository.getCurrentUser()!!.identifier
            InsertVCsUseCase(app.fhirRecordsDataStoreRepository, app.dataGroupRepository).insertVCs(listOf(vc), null, user, Date())
        }
        return vc.serialize()
    }

    @Test
    fun theCardTheUserTicksIsReturnedToTheAppEncryptedForIt() {
        val card = storedCard()
        val (code, answer) = caller.singleAuthorization(InterappHealthCardType.SHC.id)
        assertEquals(InterappResultCode.RESULT_CODE_OK.resultCode, code)

        val launch = Intent.parseUri(answer.getString("AUTH_LAUNCH_REQUEST_URI"), Intent.URI_INTENT_SCHEME)
        val screen = Robolectric.buildActivity(SingleInterappConsentActivity::class.java, launch).setup().get()
        val row = { screen.findViewById<RecyclerView>(R.id.recyclerView)?.findViewHolderForAdapterPosition(1) }
        assertTrue(settle { row() != null })
        row()!!.itemView.findViewById<CheckBox>(R.id.checkBox).performClick()
        screen.findViewById<Button>(R.id.positiveButton).performClick()
        assertTrue(settle { screen.isFinishing })

        val token = app.contentResolver.openInputStream(shadowOf(screen).resultIntent.data!!)!!.use { String(it.readBytes()) }
        val encrypted = Base64.decode(SignedJWT.parse(token).jwtClaimsSet.getStringClaim("content_bytes_b64"))
        val shared = Json.decodeFromString<List<CardInterappJsonResponse>>(
            String(caller.encryptionKey.getPrimitive(HybridDecrypt::class.java).decrypt(encrypted, null)))
        assertEquals(listOf(card), shared.map { it.payload })
    }

    @Test
    fun anAppOutsideTheDirectoryIsRefusedTheConsentScreen() {
        val stranger = CallingApp(app, "org.example.stranger")

        val (code, answer) = stranger.singleAuthorization(InterappHealthCardType.SHC.id)

        assertEquals(InterappResultCode.RESULT_CODE_ERROR.resultCode, code)
        assertEquals(InterappException.ClientApplicationValidationFailed::class.java, InterappException.fromBundle(answer).javaClass)
    }
}
