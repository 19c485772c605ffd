/*
 * Generates International Patient Summaries and stores them as SMART Health Links. An SHL store
 * server is started for each test instance, and the service locator is pointed at it through a
 * system property. In @Before a user is authorized whose synced records are two Conditions: c1
 * active and c2 resolved. One test creates and reopens a link and reads the IPS Bundle inside it.
 * Another calls GenerateIPSUseCase directly with a type filter, and the third sends a request to a
 * store that has already closed. sections() maps each Composition section title to its entry
 * references, which is how the assertions see where each record went. @After closes the store and
 * clears the property.
 */
package org.bralaren.android.phr.data.fhir.ips

import ca.uhn.fhir.context.FhirContext
import org.bralaren.android.common.interapp.scope.DataType
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.ui.Screens.createLink
import org.bralaren.android.phr.ui.Screens.openLink
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.fhir.ips.generator.GenerateIPSUseCase
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.provider.ProviderStandIns
import org.bralaren.android.phr.provider.ShadowBrowserSelector
import org.bralaren.android.phr.ui.shl.RequestIPSFromAPIUseCase
import kotlinx.coroutines.flow.toList
import org.bralaren.android.common.http.DefaultHTTPService
import org.bralaren.android.phr.service.ips.IPSStoreHTTPClient
import org.bralaren.android.phr.service.ips.IPSStoreUseCase
import org.bralaren.android.phr.ui.healthcard.scan.ValidatorResult
import org.bralaren.commonhealth.commontrust.util.HealthCardContents
import org.hl7.fhir.r4.model.AllergyIntolerance
import org.hl7.fhir.r4.model.Bundle
import org.hl7.fhir.r4.model.Composition
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.shl.ShlServer

/**
 * IPS generation: the user's synced records built into an R4 IPS document with section
 * narratives, stored as a SMART Health Link; the rules that sort records into sections.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBrowserSelector::class], instrumentedPackages = ["net.openid.appauth"])
class GenerateIPSTest {
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication
    private val store = ShlServer.start().also { System.setProperty(ServiceLocatorImpl.IPS_STORE_URL_PROPERTY, it.baseUrl()) }
    private lateinit var userId: Identifier<User>

    /**
     * Only id and clinical status vary; the display "Condition <id>" is the text the narrative
     * check looks for.
     */
    private fun condition(id: String, status: String) = """{"resourceType":"Condition","id":"$id","subject":{"reference":"Patient/pat-1"},
        "clinicalStatus":{"coding":[{"system":"http://terminology.hl7.org/CodeSystem/condition-clinical","code":"$status"}]},
        "code":{"coding":[{"system":"http://snomed.info/sct","code":"$id","display":"Condition $id"}]},"recordedDate":"2020-01-01"}"""

    @Before
    fun synced() {
        userId = ProviderStandIns.authorizedUser(app, condition("c1", "active"), condition("c2", "resolved"))
    }

    @After
    fun stop() {
        store.close()
        System.clearProperty(ServiceLocatorImpl.IPS_STORE_URL_PROPERTY)
    }

    /**
     * Calls the use case directly, skipping the link and the store, and casts the result to an R4
     * Bundle.
     */
    private fun generate(filter: List<DataType>) = TestBackend.runOffMain {
        GenerateIPSUseCase(app.fhirContextFactory, app.fhirRecordsDataSourceRepository, app.smartDataProviderRepository)
            .generateIps(userId, filter, app) as Bundle
    }

    /**
     * The Composition is the first entry of a FHIR document; a section with no entries maps to an
     * empty list.
     */
    private fun Bundle.sections() = (entryFirstRep.resource as Composition).section.associate { s -> s.title to s.entry.map { it.reference } }

    @Test
    fun theUsersRecordsBecomeAnIPSStoredAsALink() {
        // An expiry one minute ahead keeps the link valid while it is opened below.
        val link = createLink("My summary", System.currentTimeMillis() + 60_000)
        assertTrue(link.smartHealthLink.startsWith("shlink:/"))

        // Opening with the passcode must give Accepted FHIR contents, and the payload's manifest
        // JSON is parsed as the Bundle.
        val ips = FhirContext.forR4Cached().newJsonParser().parseResource(Bundle::class.java, ((openLink(link.smartHealthLink, "1234") as ValidatorResult.Accepted).contents as HealthCardContents.FHIR)
            .decryptedSMARTHealthLinkCompletedPayload.manifestJsonObject.toString())
        assertEquals(Bundle.BundleType.DOCUMENT, ips.type)
        // Entry 0 holds the Composition, so the patient is expected next, with its server
        // reference as fullUrl.
        assertEquals("Patient/pat-1", ips.entry[1].fullUrl)
        val sections = ips.sections()
        // No allergies were synced, yet exactly one AllergyIntolerance is expected, coded
        // no-allergy-info, filling the allergy section.
        val noAllergyInfo = ips.entry.map { it.resource }.filterIsInstance<AllergyIntolerance>().single()
        assertEquals(listOf("AllergyIntolerance/" + noAllergyInfo.idElement.idPart), sections["Allergies and Intolerances"])
        assertEquals("no-allergy-info", noAllergyInfo.code.codingFirstRep.code)
        // Clinical status picks the section: active c1 goes to Problem List and resolved c2 to
        // Past History of Illnesses.
        assertEquals(listOf("Condition/c1"), sections["Problem List"])
        assertEquals(listOf("Condition/c2"), sections["Past History of Illnesses"])
        val composition = ips.entryFirstRep.resource as Composition
        assertEquals("My summary", composition.title)
        // The section narrative is built from the record's display text.
        assertTrue(composition.section.first { it.title == "Problem List" }.text.divAsString.contains("Condition c1"))
        assertTrue(composition.text.divAsString.contains("Loopback SS4"))
    }

    @Test
    fun requiredSectionsStandInTheirEmptyFormAndUnchosenTypesAreLeftOut() {
        // Only immunizations are chosen, and none were synced. The three sections left are the
        // required ones, each holding a single entry, and none of them is c1.
        val sections = generate(listOf(DataType.ClinicalResource.ImmunizationsResource)).sections()
        assertEquals(setOf("Allergies and Intolerances", "Medication Summary", "Problem List"), sections.keys)
        assertTrue(sections.values.all { it.size == 1 && !it.single().endsWith("/c1") })
    }

    @Test
    fun aStoreThatCannotBeReachedEndsTheRequestInAnInsertionError() {
        // A server started and closed at once gives a base URL where nothing answers.
        val gone = ShlServer.start().also { it.close() }
        val request = RequestIPSFromAPIUseCase(
            GenerateIPSUseCase(app.fhirContextFactory, app.fhirRecordsDataSourceRepository, app.smartDataProviderRepository),
            IPSStoreUseCase(IPSStoreHTTPClient(gone.baseUrl(), DefaultHTTPService())), app.healthCardsDataSourceRepository)
        // Empty filter and name, passcode 1234 and a one-minute expiry; toList collects every
        // state the flow emits.
        val states = TestBackend.runOffMain { request.requestIps(userId, emptyList(), "", "1234", System.currentTimeMillis() + 60_000, app).toList() }
        // The flow reports Uploading first and, with the store gone, must end in
        // ApiInsertionError.
        assertEquals(RequestIPSFromAPIUseCase.IpsState.Uploading, states.first())
        assertTrue(states.last() is RequestIPSFromAPIUseCase.IpsState.ApiInsertionError)
    }
}
