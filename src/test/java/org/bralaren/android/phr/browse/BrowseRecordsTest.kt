/*
 * Each test starts from one authorized user whose provider served three conditions, one of them
 * without a date, and two allergies dated by different fields. Most tests build view models from a
 * factory taken from a bare activity and wait on their LiveData with awaitValue. The last two
 * drive the unlocked dashboard instead, tapping through the records tab or navigating inside the
 * claims tab. Together they cover counts per record type, grouping and order by date, the detail
 * of a readable record, and how the undated condition appears as unreadable with its reason and
 * source JSON.
 */
package org.bralaren.android.phr.browse

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.flow.first
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.awaitValue
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.rootdetection.DefaultRootDetectionRepository
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.provider.ProviderStandIns
import org.bralaren.android.phr.provider.ProviderStandIns.condition
import org.bralaren.android.phr.provider.ShadowBrowserSelector
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.ui.Screens.screenShows
import org.bralaren.android.phr.ui.Screens.tap
import org.bralaren.android.phr.ui.browse.BrowseDataTypesViewModel
import org.bralaren.android.phr.ui.browse.BrowseResourcesByDataTypeViewModel
import org.bralaren.android.phr.ui.browse.BrowseUnreadableResourcesViewModel
import org.bralaren.android.phr.ui.browse.DataTypeViewType
import org.bralaren.android.phr.ui.claims.ClaimsBrowserDirections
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
import org.robolectric.annotation.Config

/**
 * Browsing what a provider's sync stored, through the screens' view models as
 * AppViewModelFactory builds them: record types with counts, the records of a type (R4 allergies
 * by onset or recorded date), a record's detail (R4) and the unreadable records, also as the
 * records tab shows them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowBrowserSelector::class], instrumentedPackages = ["net.openid.appauth"])
class BrowseRecordsTest {
    /**
     * A getter, so each read gives the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication
    /**
     * Built from a plain Activity that is set up on first use; lazy, so tests that build no view
     * model never create that activity.
     */
    private val factory by lazy { Robolectric.buildActivity(Activity::class.java).setup().get().getVmFactory() }
    private lateinit var userId: Identifier<User>

    /** An allergy of the patient to peanuts, with the date field [date] (JSON) it is given. */
    private fun allergy(id: String, date: String) = """{"resourceType":"AllergyIntolerance","id":"$id",
        "patient":{"reference":"Patient/pat-1"},"code":{"text":"Peanut"},$date}"""

    @Before
    fun synced() {
        // c1 and c2 carry dates and c3 has none. a1 has only an onset date and a2 only a recorded
        // date.
        userId = ProviderStandIns.authorizedUser(app, condition("c1", "2020-01-01"), condition("c2", "2022-01-01"), condition("c3", null),
            allergy("a1", "\"onsetDateTime\":\"2019-05-01\""), allergy("a2", "\"recordedDate\":\"2018-03-02\""))
    }

    @Test
    fun recordTypesAreCountedWithTheUnreadableOnesApart() {
        val model = factory.create(BrowseDataTypesViewModel::class.java)
        model.ensureHandle()
        // Waits for the first summary that is no longer loading, then maps each summary type to
        // its record count.
        val summary = model.getSummary().awaitValue { !it.isLoading }.dataTypeSummaries.associate { it.summaryType to it.recordCount }

        // c1 and c2 count as conditions. The undated c3 is counted in the unreadable entry checked
        // next.
        assertEquals(2, summary[DataTypeSummary.SummaryType.DataType(DataTypeViewType.Conditions)])
        assertEquals(1, summary[DataTypeSummary.SummaryType.UnreadableRecords])
    }

    @Test
    fun theRecordsOfATypeAreListedNewestFirstWithTheirSummaries() {
        val model = factory.create(BrowseResourcesByDataTypeViewModel::class.java)
        // The record type is set first, and getCurrentState is called before the results are
        // awaited.
        model.ensureInitialized(app, listOf(FHIRRecordType.Conditions))
        model.getCurrentState()
        // The wait also requires every leaf summary to have its info, so the assertions never see
        // summaries that are still unfilled.
        val byDate = model.results.awaitValue { m ->
            !m.isLoading && m.resourceSummaries.isNotEmpty() &&
                m.resourceSummaries.all { d -> d.resourceSummaries.all { t -> t.resourceSummaries.all { it.info != null } } }
        }.resourceSummaries

        // Newest first: c2's 2022-01-01 comes before c1's 2020-01-01, and the undated c3 forms no
        // group.
        assertEquals(listOf("2022-01-01", "2020-01-01"), byDate.map { it.date.toString() })
        // Summing the nested lists gives one record in each date group.
        assertEquals(listOf(1, 1), byDate.map { d -> d.resourceSummaries.sumOf { it.resourceSummaries.size } })
    }

    @Test
    fun r4AllergiesWithAnOnsetOrOnlyARecordedDateAreListedUnderThatDate() {
        val model = factory.create(BrowseResourcesByDataTypeViewModel::class.java)
        model.ensureInitialized(app, listOf(FHIRRecordType.Allergies))
        model.getCurrentState()
        val byDate = model.results.awaitValue { m -> !m.isLoading && m.resourceSummaries.isNotEmpty() }.resourceSummaries

        // a1 is grouped under its onset date 2019-05-01 and a2 under its recorded date 2018-03-02,
        // newest first.
        assertEquals(listOf("2019-05-01", "2018-03-02"), byDate.map { it.date.toString() })
    }

    @Test
    fun aReadableR4RecordsDetailIsShown() {
        // Finds c1's stored identifier by reading the stored resources in turn until one has FHIR
        // id part c1.
        val readable = TestBackend.runOffMain {
            app.fhirRecordsDataSourceRepository.getRecordIdentifiers(userId)
                .first { app.fhirRecordsDataSourceRepository.getResource(userId, it)?.idElement?.idPart == "c1" }
        }
        val model = factory.create(ResourceDetailViewModel::class.java)
        model.load(app, readable, userId, ResourceDetailType.READABLE)
        // Waits until the detail has its info rendered.
        val detail = model.getDetailLiveData().awaitValue { it.resourceDetail?.info != null }.resourceDetail

        assertEquals(ProviderStandIns.providerId, detail.dataProvider.identifier)
        // The title is only checked to end with the record id c1.
        assertEquals(true, detail.info.title.endsWith("c1"))
    }

    @Test
    fun unreadableRecordsAreListedByProvider() {
        val useCase = factory.create(BrowseUnreadableResourcesViewModel::class.java).unreadableResourcesUseCase
        // first() takes the flow's first emission as the current list.
        val unreadable = TestBackend.runOffMain { useCase.observeUnreadableResources(app).first() }
        // Exactly one provider, with one unreadable record (c3).
        assertEquals(listOf(ProviderStandIns.providerId to 1),
            unreadable.unreadableResourceSummaries.map { it.provider.identifier to it.unreadableSummaries.size })
    }

    @Test
    @Config(qualifiers = "h2500dp")
    fun theRecordsTabsUnreadableRowListsTheRecordWithItsReasonAndOpensItsDetailAndSourceJson() {
        // Root detection is replaced before the dashboard is started.
        ServiceLocatorImpl.instance.setRootDetectionRepository(DefaultRootDetectionRepository(false))
        val activity = ProviderStandIns.unlockedDashboard(app, userId, R.id.browse_data_types_dest)
        val reason = app.getString(R.string.unreadable_issue_date_missing)
        val unreadableRow = app.getString(R.string.unreadable_records)

        // The row counts 1 unreadable record (and takes a tap) once the records are counted.
        activity.await { Screens.texts(Screens.dashboardScreen(activity).requireView()).windowed(2).contains(listOf("1", unreadableRow)) }
        Screens.idle() // the row that counted 0 leaves the list
        activity.tap(unreadableRow)
        // The unreadable list names the provider, the resource type and the missing-date reason.
        activity.await { Screens.dashboardAt(activity) == R.id.browse_unreadable_resources_dest && activity.screenShows("Loopback SS4", "Condition", reason) }
        activity.tap(reason)
        // Tapping the reason opens the record's detail, which lists its unreadable aspects, the
        // reason, the id c3 and an entry for the source data.
        activity.await { Screens.dashboardAt(activity) == R.id.records_resource_detail_dest &&
            activity.screenShows(app.getString(R.string.unreadable_aspects), reason, "c3", app.getString(R.string.fhir_source_data)) }
        activity.tap(app.getString(R.string.fhir_source_data))

        // The source screen shows the stored JSON with a space after each colon, as the expected
        // strings require.
        activity.await { Screens.dashboardAt(activity) == R.id.records_fhir_source_data_dest &&
            activity.screenShows("\"resourceType\": \"Condition\"", "\"id\": \"c3\"") }
    }

    @Test
    @Config(qualifiers = "h2500dp")
    fun anUnreadableRecordOpenedAsUnreadableOnTheClaimsTabShowsItsUnreadableAspects() {
        val useCase = factory.create(BrowseUnreadableResourcesViewModel::class.java).unreadableResourcesUseCase
        // The two single() calls require exactly one provider with exactly one unreadable record,
        // which is c3.
        val c3 = TestBackend.runOffMain { useCase.observeUnreadableResources(app).first() }.unreadableResourceSummaries.single().unreadableSummaries.single()
        val activity = ProviderStandIns.unlockedDashboard(app, userId, R.id.claims_browser_dest)

        // Navigates straight to the claims tab's detail with string ids and the UNREADABLE type,
        // instead of tapping through a list.
        Screens.dashboardScreen(activity).findNavController()
            .navigate(ClaimsBrowserDirections.resourceDetailDirections("${c3.identifier}", "$userId", ResourceDetailType.UNREADABLE))
        activity.await { Screens.dashboardAt(activity) == R.id.claims_resource_detail_dest &&
            activity.screenShows(app.getString(R.string.unreadable_aspects), app.getString(R.string.unreadable_issue_date_missing), "c3") }
    }
}
