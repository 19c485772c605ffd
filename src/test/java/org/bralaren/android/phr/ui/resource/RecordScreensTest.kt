/*
 * Seeds the support backend's directory with a FHIR payer and an mHealth provider, onboards a
 * user, and opens dashboard record screens. Their data gets in three ways: an mHealth fetch from
 * the vendor server, a payer sync after authorization, and a resource inserted straight into the
 * records store. Screens without an in-app route are reached by navigating to their destination or
 * by adding the fragment by hand. The store, record and sign-in helpers use the user identifier
 * set in onboarded, so they only work after it has run.
 */
package org.bralaren.android.phr.ui.resource

import android.net.Uri
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.instacart.library.truetime.TrueTime
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.interapp.MHealthDataType
import org.bralaren.android.phr.MainActivity
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.ResourceWithDataAndDigest
import org.bralaren.android.phr.data.fhir.datagroup.models.EncryptedFHIRRRecord
import org.bralaren.android.phr.data.fhir.datastore.FHIRRecordsDataStoreRepository
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.providerJson
import org.bralaren.android.phr.provider.ProviderStandIns
import org.bralaren.android.phr.provider.ShadowBrowserSelector
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.app
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.ui.Screens.screenShows
import org.bralaren.android.phr.ui.Screens.tap
import org.bralaren.android.phr.ui.Screens.shown
import org.bralaren.android.phr.ui.browse.ClaimsDirections
import org.bralaren.android.phr.ui.browse.RecordsBrowseDirections
import org.bralaren.android.phr.ui.claims.coverage.CoverageFragment
import org.hl7.fhir.instance.model.api.IBaseResource
import org.hl7.fhir.r4.model.CodeableConcept
import org.hl7.fhir.r4.model.Coding
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.mhealth.MHealthServer
import stubs.supportbackend.SupportBackendServer.Directory
import java.util.Date

/**
 * The record screens of the dashboard's tabs once the lock screen is passed: an mHealth record's list,
 * detail and Open mHealth JSON, and a payer's synced claims and coverage: a claim's detail from the claims
 * tab, its payment detail, the coverage's screen and the updates feed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2500dp", shadows = [ShadowBrowserSelector::class], instrumentedPackages = ["net.openid.appauth"])
class RecordScreensTest {
    /**
     * One vendor server per test instance, closed in reset.
     */
    private val vendor = MHealthServer.start()
    /**
     * Fixed identifiers tie the directory entries, stored records and sign-in state of each test
     * together.
     */
    private val payer: Identifier<DataProvider> = Identifier.parse("00000000-0000-0000-0000-0000000b0b01")
    private val omron: Identifier<DataProvider> = Identifier.parse("00000000-0000-0000-0000-00000000a012")
    /**
     * Set in onboarded once the user exists; every helper reads it.
     */
    private lateinit var user: Identifier<User>

    @Before
    fun onboarded() {
        // The payer's endpoint is the local R4 server; its scopes ask for read access to the
        // patient's records and offline_access for a refresh token.
        TestBackend.server.put(Directory.PROVIDERS, providerJson("$payer", "Payer", ProviderStandIns.r4.baseUrl(), "BB_R4", "phr-app", "launch/patient patient/*.read offline_access"))
        // The mHealth provider points at the vendor's base url, and its client secret is served
        // from the client-secrets directory.
        TestBackend.server.put(Directory.PROVIDERS, providerJson("$omron", "OMRON", vendor.ihealthBaseUrl(), "OMRON", "phr-OMRON", "OpenApiBP", false))
        TestBackend.server.put(Directory.CLIENT_SECRETS, """{"identifier":"$omron","client_id":"phr-OMRON","client_secret":"secret"}""")
        // The measurement url comes from a system property; reset clears it so it does not leak
        // into other tests.
        System.setProperty(ServiceLocatorImpl.OMRON_API_URL_PROPERTY, vendor.omronMeasurementUrl())
        Screens.onboarded("Ada", "246801")
        // The trusted clock is reset only when it is not yet initialized.
        if (!TrueTime.isInitialized()) TestBackend.resetTrustedClock()
        user = TestBackend.runOffMain { app.userRepository.getCurrentUser()!!.identifier }
    }

    @After
    fun reset() {
        System.clearProperty(ServiceLocatorImpl.OMRON_API_URL_PROPERTY)
        vendor.close()
    }

    /** Stores [resource] as fetched from the payer (the app unlocked), as InsertCachedResourcesUseCase does; its record id. */
    private fun store(type: FHIRRecordType, resource: IBaseResource): Identifier<EncryptedFHIRRRecord> = TestBackend.runOffMain {
        // The resource is planned under the payer and user, then inserted with the current read
        // data group state. The cast to Readable fails if the plan comes out of any other kind.
        val plan = app.fhirRecordsDataStoreRepository.planInsertion(ResourceWithDataAndDigest.create(resource, app.fhirContextFactory),
            type, Date(), app.smartDataProviderRepository.getDataProvider(payer)!!, user, false, false)
        app.fhirRecordsDataStoreRepository.insertPlans(listOf(plan), {}, app.dataGroupRepository.getReadDataGroupState())
        (plan as FHIRRecordsDataStoreRepository.InsertionPlan.Readable).encryptedRecordWithProxies.encryptedFHIRRRecord.identifier
    }

    @Test
    fun anMHealthRecordIsListedAndItsDetailShowsItsReadingAndOpenMHealthJson() {
        connectOmron()
        // One reading for om-user; 141 and 92 are the values later shown as the 141/92 row.
        vendor.addBloodPressure("om-user", 1_700_000_000L, 141, 92, 66)
        // The fetch runs off the main thread and stores the reading before the dashboard opens.
        TestBackend.runOffMain { ServiceLocatorImpl.instance.getMHealthFetchService(app).fetch(user, omron, app) }
        val activity = Screens.dashboard(R.id.browse_data_types_dest)

        // No route of the first commit leads into the mHealth browse screen: it is entered by its destination.
        Screens.dashboardScreen(activity).findNavController()
            .navigate(R.id.records_browse_mhealth_dest, bundleOf("dataType" to MHealthDataType.BLOOD_PRESSURE.stableValue))
        activity.await { Screens.dashboardAt(activity) == R.id.records_browse_mhealth_dest && activity.screenShows("141/92", "OMRON") }
        activity.tap("141/92")
        // The detail is matched on 141/92 with a trailing space, as its text shows the reading.
        activity.await { Screens.dashboardAt(activity) == R.id.records_mhealth_resource_detail_dest && activity.screenShows("141/92 ") }
        activity.tap(app.getString(R.string.mhealth_source_data_text))

        activity.await { Screens.dashboardAt(activity) == R.id.records_mhealth_json_source_dest && activity.screenShows("141", "92", "mmHg") }
    }

    /** The stored record of the resource with this id. */
    private fun record(id: String) = TestBackend.runOffMain {
        // Goes through the user's record identifiers, loading each resource until its id part
        // matches; first throws when none does.
        app.fhirRecordsDataSourceRepository.getRecordIdentifiers(user).first { app.fhirRecordsDataSourceRepository.getResource(user, it)?.idElement?.idPart == id }
    }

    @Test
    fun aPayersSyncedClaimOpensFromTheClaimsTabWithItsPaymentDetailItsCoverageShowsAndTheFeedListsThem() {
        // The claims tab opens before any payer data exists. The server then holds the patient,
        // one coverage and two explanations of benefit.
        val activity = Screens.dashboard(R.id.claims_browser_dest)
        ProviderStandIns.r4.clear().put(ProviderStandIns.PATIENT).put("""{"resourceType":"Coverage","id":"cov-1","status":"active",
            "type":{"text":"Gold PPO"},"subscriberId":"SUB-77","beneficiary":{"reference":"Patient/pat-1"},"period":{"start":"2021-01-01"}}""")
        // The claims differ by id, type and paid amount: eob-1 professional 12.5, eob-2 pharmacy
        // 3.75.
        for ((id, type, paid) in listOf(Triple("eob-1", "Professional", "12.5"), Triple("eob-2", "Pharmacy", "3.75")))
            ProviderStandIns.r4.put("""{"resourceType":"ExplanationOfBenefit","id":"$id","status":"active","patient":{"reference":"Patient/pat-1"},
                "created":"2021-03-01","billablePeriod":{"start":"2021-03-01","end":"2021-03-02"},"payment":{"amount":{"value":$paid,"currency":"USD"}},
                "procedure":[{"sequence":1,"procedureReference":{"reference":"Procedure/proc-1"}}],"type":{"coding":[{"system":"http://terminology.hl7.org/CodeSystem/claim-type","code":"${type.lowercase()}","display":"$type"}]}}""")
        ProviderStandIns.auth.signIn("pat-1")
        // getOrThrow makes the test fail at once if authorization does not succeed; the sync then
        // fills the tab.
        ProviderStandIns.authorize(app, user, payer).second.getOrThrow()
        ProviderStandIns.sync(app, user, payer)

        activity.await { activity.screenShows("Professional", "Pharmacy") }
        activity.tap("Professional")
        activity.await { Screens.dashboardAt(activity) == R.id.claims_resource_detail_dest &&
            activity.screenShows("12.5", app.getString(R.string.billable_period), "2021") }
        // No route of the first commit opens a claim's own screen (its list, claims_browse_explanation_of_benefits_dest, is
        // reached by nothing): it is entered by the claims graph's action.
        Screens.dashboardScreen(activity).findNavController().navigate(ClaimsDirections.Action.create("${record("eob-1")}"))
        activity.await { Screens.dashboardAt(activity) == R.id.explanation_of_benefit_dest && activity.screenShows("12.5") }
        activity.tap(app.getString(R.string.eob_claim_view_details_label))
        activity.await { Screens.dashboardAt(activity) == R.id.eob_payment_detail_dest &&
            activity.screenShows(app.getString(R.string.payment), "12.5") }

        // No route of the first commit opens the coverage screen: it is shown over the dashboard with its argument.
        val screen = CoverageFragment().apply { arguments = bundleOf("recordId" to "${record("cov-1")}") }
        // commitNow adds the fragment synchronously, so its view exists for the wait; it is
        // removed the same way before the tab switch.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        activity.await {
            Screens.texts(screen.requireView()).containsAll(listOf(app.getString(R.string.plan_details), "Gold PPO",
                app.getString(R.string.coverage_member_details), "SUB-77"))
        }
        activity.supportFragmentManager.beginTransaction().remove(screen).commitNow()

        // Selecting the updates item of the claims bottom navigation switches tabs.
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view_claims).selectedItemId = R.id.main_updates_dest
        // The feed names the payer and counts 2 explanations of benefit and 1 coverage, the
        // amounts the sync brought in.
        activity.await { Screens.dashboardAt(activity) == R.id.main_updates_dest && activity.screenShows("Payer",
            app.getString(R.string.explanation_of_benefits_update_format, 2), app.getString(R.string.coverage_update_format, 1)) }
    }

    @Test
    fun aFhirRecordsDetailOpensItsSourceJson() {
        val activity = Screens.dashboard(R.id.browse_data_types_dest)
        // A condition with id c1 is stored directly as a readable payer record; the source JSON
        // must show that id.
        val condition = store(FHIRRecordType.Conditions, org.hl7.fhir.r4.model.Condition().apply {
            id = "c1"
            code = CodeableConcept(Coding("http://snomed.info/sct", "38341003", "Hypertension"))
            subject = org.hl7.fhir.r4.model.Reference("Patient/pat-1")
            recordedDate = Date()
            onset = org.hl7.fhir.r4.model.DateTimeType(Date())
        })

        // READABLE matches the Readable plan that store returns.
        Screens.dashboardScreen(activity).findNavController()
            .navigate(RecordsBrowseDirections.actionToBrowse("$condition", "$user", ResourceDetailType.READABLE))
        activity.await { activity.screenShows(app.getString(R.string.fhir_source_data)) }
        activity.tap(app.getString(R.string.fhir_source_data))

        // The source JSON is matched in pretty-printed form, with a space after each colon.
        activity.await { Screens.dashboardAt(activity) == R.id.records_fhir_source_data_dest &&
            activity.screenShows("\"resourceType\": \"Condition\"", "\"id\": \"c1\"") }
    }

    /** The Omron sign-in as the app keeps it: the authorization and its token response. */
    private fun connectOmron() {
        // The same vendor url serves as both the authorization and the token endpoint.
        val endpoint = Uri.parse("${vendor.ihealthBaseUrl()}/OAuthv2/userauthorization")
        val request = AuthorizationRequest.Builder(AuthorizationServiceConfiguration(endpoint, endpoint), "phr", "code",
            Uri.parse(ServiceLocatorImpl.OAUTH_CALLBACK_URI)).build()
        val state = AuthState(AuthorizationResponse.Builder(request).setAuthorizationCode("code").build(), null)
        val token = vendor.issueToken("om-user")
        // The token response carries a vendor-issued token for om-user, its refresh token, bearer
        // type and an expiry one hour ahead (3,600,000 ms), so it is still valid when the fetch
        // runs.
        state.update(TokenResponse.Builder(TokenRequest.Builder(request.configuration, "phr").setAuthorizationCode("code")
            .setRedirectUri(request.redirectUri).build())
            .setAccessToken(token).setRefreshToken("$token.refresh").setAccessTokenExpirationTime(System.currentTimeMillis() + 3_600_000)
            .setTokenType("bearer").build(), null)
        // createAuthState saves the state off the main thread for this user and the mHealth
        // provider, as om-user.
        TestBackend.runOffMain { app.smartDataProviderRepository.createAuthState(user, omron, "om-user", state, null) }
    }
}
