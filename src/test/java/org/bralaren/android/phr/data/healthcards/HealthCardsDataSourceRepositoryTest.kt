package org.bralaren.android.phr.data.healthcards

import android.app.Activity
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.ECDSASigner
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.gen.ECKeyGenerator
import java.util.Date
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.common.time.provider.TimeProvider
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.onboardUser
import org.bralaren.android.phr.domain.healthcards.InsertVCsUseCase
import org.bralaren.android.phr.ui.healthcard.scan.AddHealthCardViewModel
import org.bralaren.android.phr.util.getVmFactory
import org.bralaren.commonhealth.commontrust.verifiablecredentials.SMARTHealthCardVerifiableCredential
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.healthcards.HealthCardIssuerServer

/**
 * Health cards of a user as the app keeps them: a connected DID's credential and a scanned
 * SMART Health Card saved as the confirm screen saves it are stored, listed, read back and
 * deleted through the HealthCardsDataSourceRepository ServiceLocatorImpl builds, on the app's database.
 */
@RunWith(RobolectricTestRunner::class)
class HealthCardsDataSourceRepositoryTest {
    @Before
    fun fresh() {
        TestBackend.server
        TestBackend.startHost()
        TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }
        // The trusted clock as a clock sync leaves it: the data groups stamp their updates with it.
        SynchronizedTime.setTimeProvider(object : TimeProvider {
            override fun now() = Date()
        })
    }

    /** A health-wallet credential as a connected DID's issuer hands it out: a signed JWT with iat and a W3C vc. */
    private fun credential(): JWSObject {
        val key = ECKeyGenerator(Curve.P_256).keyID("issuer-key").generate()
        val payload = """{"iss":"did:example:issuer","sub":"did:example:holder","iat":1700000000,"vc":{"@context":["https://www.w3.org/2018/credentials/v1"],""" +
            """"type":["VerifiableCredential","https://smarthealth.cards#health-card"],"credentialSubject":{"fhirVersion":"4.0.1","fhirBundle":{"resourceType":"Bundle","type":"collection"}}}}"""
        return JWSObject(JWSHeader.Builder(JWSAlgorithm.ES256).keyID(key.keyID).build(), Payload(payload)).apply { sign(ECDSASigner(key)) }
    }

    @Test
    fun storedCardsAreListedReadBackAndDeleted() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val app = activity.application as PHRApplication
        val factory = activity.getVmFactory()
        val confirmScreen = factory.create(AddHealthCardViewModel::class.java)
        val cards = app.healthCardsDataSourceRepository
        val vc = credential()
        val scanned = HealthCardIssuerServer.start().use {
            SMARTHealthCardVerifiableCredential(it.issueCard("""{"resourceType":"Bundle","type":"collection"}"""))
        }

        val user = onboardUser(app).identifier
        val (stored, afterDelete) = TestBackend.runOffMain {
            InsertVCsUseCase(app.fhirRecordsDataStoreRepository, app.dataGroupRepository).insertVCs(listOf(vc), null, user, Date())
            confirmScreen.saveCard(activity, scanned, Date(), "scan")
            val ids = cards.getHealthCardIds(user)
            val stored = ids.associateBy { cards.getVerifiableCredentialJws(user, it) }
            cards.deleteHealthCard(user, stored.getValue(vc.serialize()))
            stored.keys to cards.getHealthCardIds(user).map { cards.getVerifiableCredentialJws(user, it) }
        }

        assertEquals(setOf(vc.serialize(), scanned.jwt), stored)
        assertEquals(listOf(scanned.jwt), afterDelete)
    }
}
