package org.bralaren.android.phr.updates

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import org.bralaren.android.common.interapp.FHIRRecordType
import org.bralaren.android.common.time.SynchronizedTime
import org.bralaren.android.common.time.provider.TimeProvider
import org.bralaren.android.phr.AppViewModelFactory
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.awaitValue
import org.bralaren.android.phr.onboardUser
import org.bralaren.android.phr.uncaughtExceptions
import org.bralaren.android.phr.R
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.Screens.await
import org.bralaren.android.phr.providerJson
import org.bralaren.android.phr.claims.SortingDirection
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.dataprovider.DataProvider
import org.bralaren.android.phr.data.fhir.datagroup.ResourceWithDataAndDigest
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.ui.claims.ClaimsBrowserViewModel
import org.bralaren.android.phr.util.getVmFactory
import org.hl7.fhir.instance.model.api.IBaseResource
import org.hl7.fhir.r4.model.CodeableConcept
import org.hl7.fhir.r4.model.Coding
import org.hl7.fhir.r4.model.ExplanationOfBenefit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.hl7.fhir.r4.model.DateTimeType
import org.hl7.fhir.r4.model.Immunization
import org.hl7.fhir.r4.model.Reference
import org.bralaren.android.phr.data.dataprovider.DataProviderAuthStatus
import org.bralaren.android.phr.data.log.providerauth.ProviderAuthLog
import org.bralaren.android.phr.ui.accountsummary.AccountSummaryViewModel
import org.bralaren.android.phr.ui.timeline.TimelineFragment
import org.bralaren.android.phr.ui.timeline.TimelineState
import org.bralaren.android.phr.ui.timeline.TimelineViewModel
import org.bralaren.android.phr.ui.updates.SingleUpdatesBatchViewModel
import org.bralaren.android.phr.ui.updates.UpdatesFragment
import org.bralaren.android.phr.ui.updates.UpdatesViewModel
import org.bralaren.android.phr.ui.updates.buildMainUpdateRows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.supportbackend.SupportBackendServer.Directory
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import org.bralaren.android.phr.updates.GetSingleUpdatesBatchUseCase.ActorMessage.DailySummaryEvent
import org.threeten.bp.LocalDate

/**
 * The dashboard's tabs over records stored for a provider as the fetch pipeline stores them:
 * claims, updates feed and batch, timeline and the account summary.
 */
@RunWith(RobolectricTestRunner::class)
class DashboardJobsTest {
    /**
     * Read again on every access from Robolectric and cast to PHRApplication.
     */
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication
    /**
     * Built from a throwaway activity in setup and used to create every view model in the tests.
     */
    private lateinit var factory: AppViewModelFactory
    /**
     * Records are filed under this user; one test replaces it with the user onboarded through the
     * screens.
     */
    private lateinit var user: User

    @Before
    fun fresh() {
        // The bare read evaluates the server property before startHost is called.
        TestBackend.server
        TestBackend.startHost()
        // Runs off the main thread, before any view model is created from the factory.
        TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }
        // The synchronized clock reads plain device time, so SynchronizedTime returns a value in
        // these tests.
        SynchronizedTime.setTimeProvider(object : TimeProvider { override fun now() = Date() })
        factory = Robolectric.buildActivity(Activity::class.java).setup().get().getVmFactory()
        // Onboards the user whose identifier store() passes to every insertion plan.
        user = onboardUser(app)
    }

    /** A provider from the support backend's directory, as the directory sync stores it. */
    private fun provider(name: String, type: String = "SS4"): DataProvider {
        // A random id gives each call its own provider, even when two calls use the same name.
        val id = UUID.randomUUID().toString()
        TestBackend.server.put(Directory.PROVIDERS, providerJson(id, name, "https://fhir.example/$name", type))
        return TestBackend.runOffMain {
            // Syncs the whole directory (argument null), then reads the new provider back; the !!
            // fails if the sync did not store it.
            app.smartDataProviderRepository.syncDataProviders(null)
            app.smartDataProviderRepository.getDataProvider(Identifier.parse(id))!!
        }
    }

    /** Stores resources fetched from [provider] at [fetched], as InsertCachedResourcesUseCase does. */
    private fun store(provider: DataProvider, fetched: Date, type: FHIRRecordType, vararg resources: IBaseResource) = TestBackend.runOffMain {
        // The read data group state is fetched once and shared by all plans of one call.
        val state = app.dataGroupRepository.getReadDataGroupState()
        // Each resource gets one plan carrying the record type, fetch date, provider and user; the
        // two false flags are passed as they are.
        val plans = resources.map {
            app.fhirRecordsDataStoreRepository.planInsertion(ResourceWithDataAndDigest.create(it, app.fhirContextFactory),
                type, fetched, provider, user.identifier, false, false)
        }
        // Inserts every plan in one call, with a no-op callback.
        app.fhirRecordsDataStoreRepository.insertPlans(plans, {}, state)
    }

    private fun eob(id: String, created: String, code: String) = ExplanationOfBenefit().apply {
        setId(id)
        status = ExplanationOfBenefit.ExplanationOfBenefitStatus.ACTIVE
        // Parsed as midnight in the default time zone; only the order of the two dates matters
        // here.
        this.created = java.text.SimpleDateFormat("yyyy-MM-dd").parse(created)
        // The code goes in both code and display; the assertions show professional listed as
        // MEDICAL and pharmacy as PRESCRIPTION.
        type = CodeableConcept(Coding("http://terminology.hl7.org/CodeSystem/claim-type", code, code))
    }

    @Test
    fun claimsAreListedNewestOrOldestFirst() {
        val payer = provider("Payer", "BB_R4")
        store(payer, Date(), FHIRRecordType.ExplanationOfBenefit,
            eob("a", "2020-01-05", "professional"), eob("b", "2021-03-07", "pharmacy"))
        val claims = factory.create(ClaimsBrowserViewModel::class.java)

        // Newest first puts b (2021-03-07, pharmacy) before a (2020-01-05, professional), giving
        // PRESCRIPTION then MEDICAL.
        claims.loadClaims(app, SortingDirection.NEWEST_FIRST)
        val newest = claims.claimsLiveData.awaitValue { !it.isLoading && it.claimsData.size == 2 }
        claims.updateClaimsOrdering(SortingDirection.OLDEST_FIRST)
        // Waits on the direction rather than the size, because the list already holds both claims
        // before it is reordered.
        val oldest = claims.claimsLiveData.awaitValue { it.sortingDirection == SortingDirection.OLDEST_FIRST }

        assertEquals(listOf("PRESCRIPTION", "MEDICAL"), newest.claimsData.map { it.category.name })
        assertEquals(listOf("MEDICAL", "PRESCRIPTION"), oldest.claimsData.map { it.category.name })
    }

    private fun immunization(id: String, day: String) = Immunization().apply {
        setId(id)
        status = Immunization.ImmunizationStatus.COMPLETED
        // Every immunization here shares one vaccine code; only the id and date differ.
        vaccineCode = CodeableConcept(Coding("http://hl7.org/fhir/sid/cvx", "207", "COVID-19"))
        occurrence = DateTimeType(day)
        patient = Reference("Patient/p1")
    }

    /**
     * The Int days value is multiplied by a Long, so the product is computed in Long; for example
     * 3 days gives 259,200,000 ms before now.
     */
    private fun daysAgo(days: Int) = Date(System.currentTimeMillis() - days * 86_400_000L)

    @Test
    fun recordsAreGroupedIntoUpdateBatchesByProviderAndDayAndABatchListsItsRecords() {
        val clinic = provider("Clinic")
        val lab = provider("Lab")
        // Clinic is fetched three days ago with two records and Lab one day ago with one, so the
        // feed has two days.
        store(clinic, daysAgo(3), FHIRRecordType.Immunizations, immunization("i1", "2020-01-01"), immunization("i2", "2020-02-01"))
        store(lab, daysAgo(1), FHIRRecordType.Immunizations, immunization("i3", "2020-03-01"))
        val updates = factory.create(UpdatesViewModel::class.java)
        updates.init(app)

        val feed = updates.getUpdatesLiveData().awaitValue { !it.isLoading && it.dailyUpdateSummaries?.size == 2 }
        val days = feed.dailyUpdateSummaries!!.map { day -> day.dataProviderSyncSummaries.map { it.dataProvider.name to it.recordSyncSummaries.sumOf { s -> s.recordCount } } }
        // Newest day first: Lab's day (1 record) comes before Clinic's (2 records).
        assertEquals(listOf(listOf("Lab" to 1), listOf("Clinic" to 2)), days)
        // The feed's rows count them.
        val rows = buildMainUpdateRows(app, emptyList(), feed.dailyUpdateSummaries!!, emptyList(), emptyMap(), emptySet())
        assertEquals(listOf("1 immunizations", "2 immunizations"), rows.filterIsInstance<UpdatesFragment.RowIdentifier.RecordSyncSummaryMiddle>().map { it.summaryText })

        val batch = factory.create(SingleUpdatesBatchViewModel::class.java)
        // Index 1 is Clinic's day; single() fails unless that day has exactly one provider
        // summary.
        val event = feed.dailyUpdateSummaries!![1].dataProviderSyncSummaries.single().dataSyncEventIdentifier
        batch.loadBatch(SyncSummaryRequest.DataSyncEventRequest(event), app)
        // Waits until loading ends and the provider is filled in; the cast fails for any other
        // summary type.
        val summary = batch.getState().awaitValue { !it.isLoading && (it as SyncSummary.DataSyncEventSummary).provider != null } as SyncSummary.DataSyncEventSummary
        assertEquals("Clinic", summary.provider?.name)
        // Both Clinic immunizations are listed in the batch's Immunizations group.
        assertEquals(2, summary.dataTypeWithSummaries.first { it.dataTypeViewType.name == "Immunizations" }.summaries.size)
    }

    @Test
    fun theUpdatesTabLeftForMoreThanFiveSecondsKeepsUpdatingWhenTheUserComesBack() {
        Screens.onboarded("Ada", "246801")
        // Records must be filed under the user onboarded through the screens, not the one from
        // setup.
        user = TestBackend.runOffMain { app.userRepository.getCurrentUser()!! }
        // Collected now so that any exception thrown while the tab is away and back fails the
        // final check.
        val thrown = uncaughtExceptions()
        val activity = Screens.dashboard(R.id.main_updates_dest)
        store(provider("Clinic"), daysAgo(3), FHIRRecordType.Immunizations, immunization("i1", "2020-01-01"))
        // The list keeps its top row in place as rows come in above it; the user scrolls up to them.
        val feed = { Screens.dashboardScreen(activity).requireView().let { it.findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0); Screens.texts(it) } }
        activity.await { "Clinic" in feed() }

        val tabs = activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_nav_view_claims)
        tabs.selectedItemId = R.id.account_summary_dest
        activity.await { Screens.dashboardAt(activity) == R.id.account_summary_dest }
        // Stays on the account summary for six seconds, longer than the five seconds in the test's
        // name.
        Screens.idle(6_000)
        tabs.selectedItemId = R.id.main_updates_dest
        activity.await { Screens.dashboardAt(activity) == R.id.main_updates_dest }
        // Stored only after returning to the tab, so Lab can appear only if the feed is still
        // updating.
        store(provider("Lab"), daysAgo(1), FHIRRecordType.Immunizations, immunization("i2", "2020-02-01"))

        activity.await { "Lab" in feed() }
        assertEquals(emptyList<Throwable>(), thrown.toList())
    }

    @Test
    fun theTimelineShowsProvidersByLatestActivityWithFetchesAndDaysNewestFirst() {
        val clinic = provider("Clinic")
        val lab = provider("Lab")
        // Clinic's latest fetch (2 days ago) is newer than Lab's (4 days ago), so Clinic is listed
        // first.
        store(clinic, daysAgo(5), FHIRRecordType.Immunizations, immunization("i1", "2020-01-01"))
        store(clinic, daysAgo(2), FHIRRecordType.Immunizations, immunization("i2", "2020-02-01"))
        store(lab, daysAgo(4), FHIRRecordType.Immunizations, immunization("i3", "2020-03-01"))
        val timeline = factory.create(TimelineViewModel::class.java)
        timeline.setup(app)

        val rows = (timeline.state.awaitValue { (it as? TimelineState.Loaded)?.rows?.size == 2 } as TimelineState.Loaded).rows
        assertEquals(listOf("Clinic", "Lab"), rows.map { it.provider.name })
        // Clinic's two fetches, 5 and 2 days ago, are listed newest first, and so are its days.
        assertEquals(2, rows[0].fetches.size)
        assertTrue(rows[0].fetches[0].date > rows[0].fetches[1].date)
        assertTrue(rows[0].days[0].summaryDate > rows[0].days[1].summaryDate)
    }

    @Test
    fun draggingTheTimelinesLabelScrollsTheList() {
        val clinic = provider("Clinic")
        (1..12).forEach { store(clinic, daysAgo(it), FHIRRecordType.Immunizations, immunization("i$it", "2020-01-%02d".format(it))) }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val timeline = TimelineFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, timeline).commitNow()
        val list = timeline.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Waits until the content is more than twice the list's height, so a drag has room to
        // scroll.
        assertTrue(Screens.settle { list.childCount > 0 && list.computeVerticalScrollRange() > 2 * list.height })

        val label = timeline.requireView().findViewById<View>(R.id.draggable_view)
        // Press at (10, 10), then move the same pointer down half the list's height 10 ms later.
        label.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        label.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10f, 10f + list.height / 2, 0))

        assertTrue(Screens.settle { list.computeVerticalScrollOffset() > 0 })
    }

    @Test
    fun theAccountSummaryShowsTheProfileLinkedProvidersAndBiometricState() {
        val clinic = provider("Clinic")
        // A second provider with no auth log; it must not appear among the linked providers.
        provider("Unlinked")
        TestBackend.runOffMain {
            // An active, successful auth log links Clinic to the user.
            app.logRepository.saveProviderAuthLog(ProviderAuthLog(clinic.identifier, user.identifier, Date(), DataProviderAuthStatus.active, "success", null))
        }
        val summary = factory.create(AccountSummaryViewModel::class.java)
        summary.ensureSummaryInfo()

        // Waits until the linked providers are loaded, then checks the profile, the single link,
        // no connections and biometrics off.
        val info = summary.summaryInfoLiveData.awaitValue { it.linkedProviders.isNotEmpty() }
        assertEquals("Ada", info.user.givenName)
        assertEquals(listOf("Clinic"), info.linkedProviders.map { it.dataProvider.name })
        assertEquals(emptyList<Any>(), info.connections)
        assertEquals(false, info.isBiometricAuthEnabled)
    }

    @Test
    fun theDailySummaryActorStopsTheUsersWorkWhenTheUserSignsOut() {
        val useCase = GetSingleUpdatesBatchUseCase(app.userRepository, app.fhirRecordsDataSourceRepository, app.logRepository, app.smartDataProviderRepository,
            app.interappRepository, ServiceLocatorImpl.instance.getResourceInflatorFactory(app), app.screenLockRepository)
        // UNLIMITED capacity means a send to this channel never suspends.
        val events = Channel<DailySummaryEvent>(Channel.UNLIMITED)
        val listening = CoroutineScope(Dispatchers.Default)
        // The actor runs in its own scope and is given the listening scope; the final check counts
        // the active children of the listening scope's job.
        val actor = CoroutineScope(Dispatchers.Default).launch { SetupDailySummaryActor(useCase, events, "org.example.app", LocalDate.now())(listening) }
        TestBackend.runOffMain {
            // Ada's connection has been looked up (she has none); then she signs out, as SuspendTaskProvider does.
            while (events.receive() != DailySummaryEvent.EmptyEvent) Unit
            ServiceLocatorImpl.instance.resetRepository()
            // After the reset, drops events until a UserEvent with no user arrives.
            while (events.receive() != DailySummaryEvent.UserEvent(null)) Unit
        }
        assertEquals(0, listening.coroutineContext.job.children.count { it.isActive })
        // Both scopes are cancelled after the check so their coroutines do not outlive the test.
        actor.cancel()
        listening.cancel()
    }
}
