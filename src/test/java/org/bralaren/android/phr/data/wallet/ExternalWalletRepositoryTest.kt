package org.bralaren.android.phr.data.wallet

import android.app.Activity
import android.content.pm.PackageInfo
import com.google.android.gms.pay.PayClient
import com.samsung.android.sdk.samsungpay.v2.card.CardManager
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
 * Adding health cards to Google Wallet and Samsung Wallet (J42) through the wallet repository
 * ServiceLocatorImpl builds: the app's own payloads handed to the wallets' stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class ExternalWalletRepositoryTest {
    private val issuer = HealthCardIssuerServer.start()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val wallets = ServiceLocatorImpl.instance.getExternalWalletRepository(activity)
    private val vaccines = ServiceLocatorImpl.instance.getVaccineRepository(activity)

    private fun card(vararg resources: String) = SMARTHealthCardVerifiableCredential(issuer.issueCard(
        """{"resourceType":"Bundle","type":"collection","entry":[${resources.joinToString(",") { """{"resource":$it}""" }}]}"""
    ))

    private val patient = """{"resourceType":"Patient","name":[{"family":"Doe","given":["Jane"]}],"birthDate":"1980-02-03"}"""
    private val immunization = """{"resourceType":"Immunization","status":"completed","vaccineCode":{"coding":[{"system":"http://hl7.org/fhir/sid/cvx","code":"207"}]},""" +
        """"occurrenceDateTime":"2021-04-05","lotNumber":"LOT-17","manufacturer":{"display":"Moderna"}}"""

    @Before
    fun walletsInstalled() {
        TestBackend.server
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

        val (google, samsung, shl) = TestBackend.runOffMain {
            assertEquals(WalletStatus.Enabled, wallets.getWalletStatus(activity, WalletIdentifier.GOOGLE_PAY))
            listOf(
                wallets.addVaccineCard(activity, WalletIdentifier.GOOGLE_PAY, id, vc, IssuerSummary.Unknown("x"), vaccines),
                wallets.addVaccineCard(activity, WalletIdentifier.SAMSUNG_PAY, id, vc, IssuerSummary.Unknown("x"), vaccines),
                wallets.addShlViewerLink(activity, WalletIdentifier.GOOGLE_PAY, summary, "https://viewer.example/#shlink:/abc"),
            )
        }

        assertTrue(google is AddToWalletResult.RequestIssued && shl is AddToWalletResult.RequestIssued)
        assertEquals(AddToWalletResult.Success, samsung)
        val (vaccinePass, shlPass) = PayClient.getSavedPasses().takeLast(2)
        val qr = org.bralaren.commonhealth.commontrust.qrcodegenerator.SMARTHealthCardQRCodeGenerator().toPayloads(vc).single()
        listOf("Jane Doe", "LOT-17", "Moderna", qr).forEach { assertTrue(it, vaccinePass.contains(it)) }
        assertTrue(shlPass.contains("https://viewer.example/#shlink:/abc"))
        val samsungPass = CardManager.getAddedCards().last().cardDetail.getString("provisionPayload")!!
        listOf("Jane", "Doe", "LOT-17", qr).forEach { assertTrue(it, samsungPass.contains(it)) }
    }

    @Test
    fun aCardWithoutImmunizationsIsRefusedByBothWallets() {
        val vc = card(patient, """{"resourceType":"Observation","status":"final","code":{"text":"test"}}""")
        val id = Identifier.createRandom<org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedVerifiableCredential>()
        WalletIdentifier.values().forEach { wallet ->
            val result = TestBackend.runOffMain {
                assertEquals(false, wallets.addVerifiableCredential(wallet, vc))
                wallets.addVaccineCard(activity, wallet, id, vc, IssuerSummary.Unknown("x"), vaccines)
            }
            assertTrue("$wallet: $result", (result as AddToWalletResult.Failure).cause is ExternalWalletException.NotSupported)
        }
    }
}
