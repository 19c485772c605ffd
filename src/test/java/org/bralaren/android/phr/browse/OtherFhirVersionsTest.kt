/*
 * Covers records from DSTU2 and STU3 providers end to end. Each test fills a FHIR server of that
 * version with a patient and one resource. The synced helper then registers the provider and user,
 * signs the patient in, authorizes, runs the sync and finds the stored record by its FHIR id. A
 * detail view model loads that record, and the test waits for either a rendering exception, which
 * it rethrows, or rendered info. The two servers live in the companion object and each test clears
 * its server first, while @Before resets the app's repository.
 */
package org.bralaren.android.phr.browse

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.work.ListenableWorker
import ca.uhn.fhir.context.FhirVersionEnum
import kotlinx.coroutines.flow.first
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.awaitValue
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.provider.ProviderStandIns
import org.bralaren.android.phr.provider.ShadowBrowserSelector
import org.bralaren.android.phr.ui.claims.explanationofbenefit.ExplanationOfBenefitViewModel
import org.bralaren.android.phr.ui.resource.ResourceDetailType
import org.bralaren.android.phr.ui.resource.ResourceDetailViewModel
import org.bralaren.android.phr.util.getVmFactory
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.provider.FhirServer

/**
 * Record detail for the FHIR versions other than R4: a DSTU2 provider's and an STU3
 * provider's records, fetched by the fetch chain from FHIR stand-ins of their version, stored
 * readable and shown by the view models of their detail screens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBrowserSelector::class], instrumentedPackages = ["net.openid.appauth"])
class OtherFhirVersionsTest {
    /**
     * Read on each access, so it gives the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication
    /**
     * The family value goes in as raw JSON, so callers pass an array for DSTU2 and a plain string
     * for STU3, as HumanName.family is a list in DSTU2 and a single string in STU3.
     */
    private fun patient(family: String) = """{"resourceType":"Patient","id":"pat-1","identifier":[{"system":"urn:mrn","value":"1"}],
        "name":[{"family":$family,"given":["Ada"]}],"gender":"female"}"""

    /**
     * Lazy, so each server starts on its first use; held in the companion, not per test instance,
     * so later tests reuse it.
     */
    companion object {
        val dstu2: FhirServer by lazy { FhirServer.start(FhirVersionEnum.DSTU2_HL7ORG, ProviderStandIns.auth) }
        val stu3: FhirServer by lazy { FhirServer.start(FhirVersionEnum.DSTU3, ProviderStandIns.auth) }
    }

    private val factory by lazy { Robolectric.buildActivity(Activity::class.java).setup().get().getVmFactory() }

    @Before
    fun reset() {
        // Runs androidx.startup's initializers before the repository reset, which runs off the
        // main thread.
        TestBackend.startHost()
        TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }
    }

    /** Syncs the provider of this type on this server, and returns its user and the stored record with this id. */
    private fun synced(fhir: FhirServer, type: String, provider: Identifier<DataProvider>, recordId: String): Pair<Identifier<User>, Identifier<EncryptedFHIRRRecord>> {
        val userId = ProviderStandIns.providerAndUser(app, onboard = true, fhir = fhir, type = type, provider = provider)
        // Signs in as pat-1, the patient that every resource in these tests references.
        ProviderStandIns.auth.signIn("pat-1")
        // getOrThrow on the pair's second value fails the test if authorization failed.
        ProviderStandIns.authorize(app, userId, provider).second.getOrThrow()
        // The sync gives a sequence of worker results, and only the last one must be success.
        assertEquals(ListenableWorker.Result.success(), ProviderStandIns.sync(app, userId, provider).last())
        // Reads the stored resources in turn until one has the FHIR id part recordId, and returns
        // its stored identifier.
        return userId to TestBackend.runOffMain {
            app.fhirRecordsDataSourceRepository.getRecordIdentifiers(userId)
                .first { app.fhirRecordsDataSourceRepository.getResource(userId, it)?.idElement?.idPart == recordId }
        }
    }

    @Test
    fun aDstu2ProvidersConditionIsStoredAndItsDetailShown() {
        val provider = Identifier.parse<DataProvider>("00000000-0000-0000-0000-0000000000d2")
        // clear empties the shared server before this test's patient and condition are added.
        dstu2.clear().put(patient("""["Lovelace"]""")).put("""{"resourceType":"Condition","id":"d2-c1","patient":{"reference":"Patient/pat-1"},
            "code":{"coding":[{"system":"http://snomed.info/sct","code":"44054006","display":"Diabetes"}]},
            "verificationStatus":"confirmed","clinicalStatus":"active","dateRecorded":"2019-05-01",
            "severity":{"text":"Moderate"},"stage":{"summary":{"text":"Stage 2"}}}""")
        val (userId, record) = synced(dstu2, "SS2", provider, "d2-c1")

        val model = factory.create(ResourceDetailViewModel::class.java)
        model.load(app, record, userId, ResourceDetailType.READABLE)
        // An exception also ends the wait, so a rendering failure stops it at once instead of
        // running into the timeout, and is then rethrown.
        val detail = model.getDetailLiveData().awaitValue { it.renderingException != null || it.resourceDetail?.info != null }
        detail.renderingException?.let { throw it }

        assertEquals(provider, detail.resourceDetail.dataProvider.identifier)
        assertEquals("Diabetes", detail.resourceDetail.info.title)
        // The stage has its own row, apart from the severity's.
        assertEquals(listOf("Moderate"), detail.resourceDetail.info.items.filter { it.titleText == "Severity" }.map { it.subtitleText })
        // single requires exactly one Stage row, and that row shows the stage summary's text.
        assertEquals("Stage 2", detail.resourceDetail.info.items.single { it.titleText == "Stage" }.subtitleText)
    }

    /** A blood pressure panel whose components are named by their codings alone (no text), as many DSTU2 servers send them. */
    @Test
    fun aDstu2VitalSignsPanelShowsEachComponentByItsCodedName() {
        // A component named only by its LOINC coding's display, with a value in mmHg.
        fun component(code: String, name: String, value: Int) = """{"code":{"coding":[{"system":"http://loinc.org","code":"$code","display":"$name"}]},
            "valueQuantity":{"value":$value,"unit":"mmHg","system":"http://unitsofmeasure.org","code":"mm[Hg]"}}"""
        dstu2.clear().put(patient("""["Lovelace"]""")).put("""{"resourceType":"Observation","id":"d2-bp1","status":"final",
            "category":{"coding":[{"system":"http://hl7.org/fhir/observation-category","code":"vital-signs"}]},
            "code":{"coding":[{"system":"http://loinc.org","code":"85354-9","display":"Blood pressure panel"}]},
            "subject":{"reference":"Patient/pat-1"},"effectiveDateTime":"2019-05-01",
            "component":[${component("8480-6", "Systolic blood pressure", 120)},${component("8462-4", "Diastolic blood pressure", 80)}]}""")
        val (userId, record) = synced(dstu2, "SS2", Identifier.parse("00000000-0000-0000-0000-0000000000d2"), "d2-bp1")

        val model = factory.create(ResourceDetailViewModel::class.java)
        model.load(app, record, userId, ResourceDetailType.READABLE)
        val detail = model.getDetailLiveData().awaitValue { it.renderingException != null || it.resourceDetail?.info != null }
        detail.renderingException?.let { throw it }

        // The Value row lists the components in order as display, colon, value and unit, separated
        // by a comma and a space.
        assertEquals("Systolic blood pressure: 120 mmHg, Diastolic blood pressure: 80 mmHg",
            detail.resourceDetail.info.items.first { it.titleText == "Value" }.subtitleText)
    }

    /** An STU3 provider (Blue Button) holds claims, whose detail the claims browser's view model shows. */
    @Test
    fun anStu3ProvidersClaimIsStoredAndItsDetailShown() {
        stu3.clear().put(patient("\"Lovelace\"")).put("""{"resourceType":"ExplanationOfBenefit","id":"s3-eob1","status":"active",
            "patient":{"reference":"Patient/pat-1"},"created":"2021-03-01","billablePeriod":{"start":"2021-03-01","end":"2021-03-02"},
            "type":{"coding":[{"system":"https://bluebutton.cms.gov/resources/codesystem/eob-type","code":"CARRIER","display":"Carrier"}]}}""")
        // An STU3 provider of type BB_STU3 under its own provider id; the user id is not needed
        // here.
        val (_, record) = synced(stu3, "BB_STU3", Identifier.parse("00000000-0000-0000-0000-0000000000b3"), "s3-eob1")

        val model = factory.create(ExplanationOfBenefitViewModel::class.java)
        // This view model loads by record alone, without the user id that the detail model takes.
        model.loadRecord(app, record)
        val eob = model.getViewState().awaitValue { !it.isLoading }

        // The header title is the display of the claim's type coding, Carrier.
        assertEquals("Carrier", eob.content!!.header.title)
    }
}
