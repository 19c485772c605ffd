/*
 * Adds health cards to Google Pay and Samsung Pay through the wallet repository built by
 * ServiceLocatorImpl. A health card issuer server signs the FHIR bundles, and both wallet packages
 * are installed in the Robolectric package manager before each test. The tests read what PayClient
 * and CardManager recorded and check that it holds the patient name, lot, manufacturer and the
 * card's QR payload. They also check that a card without immunizations is refused by every wallet.
 * The Samsung add link must be signed with the partner key and encrypted for the Samsung key, both
 * of which arrive through a synced remote config.
 */
package org.bralaren.android.phr.data.wallet

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import com.google.android.gms.pay.PayClient
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.crypto.RSADecrypter
import com.nimbusds.jose.crypto.RSASSAVerifier
import com.samsung.android.sdk.samsungpay.v2.card.CardManager
import java.security.KeyPairGenerator
import java.security.interfaces.RSAPublicKey
import java.util.Base64
import org.json.JSONObject
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.domain.browse.IssuerSummary
import org.bralaren.android.phr.ui.shl.model.SHLCardSummary
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SHLType
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.healthcards.HealthCardIssuerServer

/**
 * Adding health cards to Google Wallet and Samsung Wallet through the wallet repository
 * ServiceLocatorImpl builds: the app's own payloads handed to the wallets' stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class ExternalWalletRepositoryTest {
    /** The support backend and the device keystore, which the app's stores need, set up before the repositories are built. */
    private val backend = TestBackend.server
    /**
     * Signs each issued bundle; closed after every test.
     */
    private val issuer = HealthCardIssuerServer.start()
    /**
     * A fully set-up activity, used as the context for the repositories and to capture the intents
     * they start.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val wallets = ServiceLocatorImpl.instance.getExternalWalletRepository(activity)
    private val vaccines = ServiceLocatorImpl.instance.getVaccineRepository(activity)

    /**
     * Each FHIR resource JSON becomes one Bundle entry, and the issuer signs the whole collection
     * into a health card.
     */
    private fun card(vararg resources: String) = SMARTHealthCardVerifiableCredential(issuer.issueCard(
        """{"resourceType":"Bundle","type":"collection","entry":[${resources.joinToString(",") { """{"resource":$it}""" }}]}"""
    ))

    private val patient = """{"resourceType":"Patient","name":[{"family":"Doe","given":["Jane"]}],"birthDate":"1980-02-03"}"""
    private val immunization = """{"resourceType":"Immunization","status":"completed","vaccineCode":{"coding":[{"system":"http://hl7.org/fhir/sid/cvx","code":"207"}]},""" +
        """"occurrenceDateTime":"2021-04-05","lotNumber":"LOT-17","manufacturer":{"display":"Moderna"}}"""

    @Before
    fun walletsInstalled() {
        // With these package names installed, the repository finds both wallets, so
        // getWalletStatus below reports Enabled for GOOGLE_PAY.
        listOf("com.google.android.apps.walletnfcrel", "com.samsung.android.spay").forEach {
            shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = it })
        }
    }

    @After
    fun stop() = issuer.close()

    @Test
    fun aVaccinationCardAndAnSHLPassAreHandedToBothWallets() {
        val vc = card(patient, immunization)
        val id = Identifier.createRandom<org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential>()
        val summary = SHLCardSummary("shl-1", SHLType.IPS, "My summary", "IPS", "Jane Doe", "Example issuer", null, null,
            "shlink:/abc", 1_700_000_000_000L, 1_900_000_000_000L)

        // The three results come back in call order: Google vaccine card, Samsung vaccine card,
        // Google SHL link.
        val (google, samsung, shl) = TestBackend.runOffMain {
            assertEquals(WalletStatus.Enabled, wallets.getWalletStatus(activity, WalletIdentifier.GOOGLE_PAY))
            listOf(
                wallets.addVaccineCard(activity, WalletIdentifier.GOOGLE_PAY, id, vc, IssuerSummary.Unknown("x"), vaccines),
                wallets.addVaccineCard(activity, WalletIdentifier.SAMSUNG_PAY, id, vc, IssuerSummary.Unknown("x"), vaccines),
                wallets.addShlViewerLink(activity, WalletIdentifier.GOOGLE_PAY, summary, "https://viewer.example/#shlink:/abc"),
            )
        }

        // A Google add ends as RequestIssued, while the Samsung vaccine add reports Success
        // directly.
        assertTrue(google is AddToWalletResult.RequestIssued && shl is AddToWalletResult.RequestIssued)
        assertEquals(AddToWalletResult.Success, samsung)
        // The last two saved passes follow the call order: the vaccine card first, then the SHL
        // link.
        val (vaccinePass, shlPass) = PayClient.getSavedPasses().takeLast(2)
        // single() requires the credential to fit in one QR payload; the wallets' payloads must
        // carry that exact text.
        val qr = org.bralaren.commonhealth.commontrust.qrcodegenerator.SMARTHealthCardQRCodeGenerator().toPayloads(vc).single()
        listOf("Jane Doe", "LOT-17", "Moderna", qr).forEach { assertTrue(it, vaccinePass.contains(it)) }
        assertTrue(shlPass.contains("https://viewer.example/#shlink:/abc"))
        // The Samsung payload is the provisionPayload string in the detail of the last card
        // CardManager received.
        val samsungPass = CardManager.getAddedCards().last().cardDetail.getString("provisionPayload")!!
        listOf("Jane", "Doe", "LOT-17", qr).forEach { assertTrue(it, samsungPass.contains(it)) }
    }

    @Test
    fun aCardWithoutImmunizationsIsRefusedByBothWallets() {
        // The bundle holds a patient and an Observation but no Immunization.
        val vc = card(patient, """{"resourceType":"Observation","status":"final","code":{"text":"test"}}""")
        val id = Identifier.createRandom<org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential>()
        WalletIdentifier.values().forEach { wallet ->
            val result = TestBackend.runOffMain {
                // For every wallet, addVerifiableCredential returns false and addVaccineCard
                // yields a Failure whose cause is NotSupported.
                assertEquals(false, wallets.addVerifiableCredential(wallet, vc))
                wallets.addVaccineCard(activity, wallet, id, vc, IssuerSummary.Unknown("x"), vaccines)
            }
            assertTrue("$wallet: $result", (result as AddToWalletResult.Failure).cause is ExternalWalletException.NotSupported)
        }
    }

    @Test
    fun theSamsungAddLinkCarriesTheCardSignedByThePartnerAndEncryptedForSamsung() {
        val summary = SHLCardSummary("shl-2", SHLType.IPS, "My summary", "IPS", "Jane Doe", "Example issuer", null, null,
            "shlink:/abc", 1_700_000_000_000L, 0L)
        // Before any Samsung certificate config has been synced, adding an SHL card to Samsung Pay
        // reports Disabled.
        assertEquals(WalletStatus.Disabled, TestBackend.runOffMain { wallets.addShlCard(activity, WalletIdentifier.SAMSUNG_PAY, SHLType.IPS) })

        // Two fresh 2048-bit RSA pairs: the partner pair signs, and the Samsung public key
        // encrypts.
        val (partner, samsung) = List(2) { KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair() }
        // PEM text wraps the DER bytes in MIME base64 between BEGIN and END lines of the given
        // type.
        fun pem(type: String, der: ByteArray) = "-----BEGIN $type-----\n${Base64.getMimeEncoder().encodeToString(der)}\n-----END $type-----"
        // Under samsung_cert_config the config carries the partner private and public keys and the
        // Samsung public key, all as PEM.
        TestBackend.server.setRemoteConfig(JSONObject(mapOf("samsung_cert_config" to mapOf("chPrivate" to pem("PRIVATE KEY", partner.private.encoded),
            "chPublic" to pem("PUBLIC KEY", partner.public.encoded), "smPublic" to pem("PUBLIC KEY", samsung.public.encoded)))).toString())
        // An activity in the Samsung package that handles https VIEW intents gives the add link
        // somewhere to resolve.
        val wallet = ComponentName("com.samsung.android.spay", "com.samsung.android.spay.AddToWallet")
        shadowOf(activity.packageManager).apply { addActivityIfNotPresent(wallet) }
            .addIntentFilterForActivity(wallet, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })

        val result = TestBackend.runOffMain {
            ServiceLocatorImpl.instance.resetRepository() // the support backend client, built again for the stand-in
            // The sync stores the new keys before the link is built.
            ServiceLocatorImpl.instance.getRemoteConfigRepository(activity).syncConfig()
            wallets.addShlViewerLink(activity, WalletIdentifier.SAMSUNG_PAY, summary, "https://viewer.example/#shlink:/abc")
        }

        assertEquals(AddToWalletResult.Success, result)
        // The repository hands over the link as the data of the activity it starts.
        val link = shadowOf(activity).nextStartedActivity.data.toString()
        assertTrue(link, link.startsWith("https://a.swallet.link/atw/v1/3hf6me61mos00#Clip?cdata="))
        // The text after cdata= is a compact JWS. Verifying it with the partner public key proves
        // it was signed with the partner private key from the config.
        val jws = JWSObject.parse(link.substringAfter("cdata="))
        assertTrue(jws.verify(RSASSAVerifier(partner.public as RSAPublicKey)))
        // The JWS payload is a JWE that only the Samsung private key opens. The attributes of the
        // first data item carry the viewer link and the card holder's name.
        val card = JWEObject.parse(jws.payload.toString()).apply { decrypt(RSADecrypter(samsung.private)) }.payload.toString()
        val attributes = JSONObject(card).getJSONObject("card").getJSONArray("data").getJSONObject(0).getJSONObject("attributes")
        assertEquals("https://viewer.example/#shlink:/abc", attributes.getString("serial1.value"))
        assertEquals("Jane Doe", attributes.getString("text1"))
    }
}
