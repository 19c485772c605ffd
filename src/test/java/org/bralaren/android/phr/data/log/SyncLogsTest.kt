/*
 * Checks the issuer sync log and the timeline log. The issuer test runs IssuerSyncWorker twice
 * against the backend's issuer directory and reads the latest successful log after each run. It
 * shows the second run logs only the issuer modified after the first sync time. The timeline test
 * selects a provider row, then one of its fetch rows, through TimelineViewModel. It then reads the
 * user's timeline log back with the latest selection first. Before each test the backend host is
 * started and the service locator's repositories are reset.
 */
package org.bralaren.android.phr.data.log

import android.app.Activity
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import kotlinx.coroutines.flow.first
import org.bralaren.android.phr.PHRApplication
import org.bralaren.android.phr.ServiceLocatorImpl
import org.bralaren.android.phr.TestBackend
import org.bralaren.android.phr.providerJson
import org.bralaren.android.phr.data.Identifier
import org.bralaren.android.phr.data.user.User
import org.bralaren.android.phr.data.log.issuersync.IssuerSyncLogLocalDataSource
import org.bralaren.android.phr.data.log.timeline.DefaultTimelineLogRepository
import org.bralaren.android.phr.data.log.timeline.TimelineLogLocalDataSource
import org.bralaren.android.phr.ui.Screens
import org.bralaren.android.phr.ui.timeline.TimelineProviderDate
import org.bralaren.android.phr.ui.timeline.TimelineViewModel
import org.bralaren.android.phr.util.getVmFactory
import org.bralaren.android.phr.worker.providersync.IssuerSyncWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.supportbackend.SupportBackendServer.Directory
import java.time.Instant
import java.util.Date

/** The issuer sync log and the timeline log: each written by its job, its latest entry read back. */
@RunWith(RobolectricTestRunner::class)
class SyncLogsTest {
    /**
     * A getter, so each access picks up the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as PHRApplication

    @Before
    fun fresh() {
        TestBackend.server
        TestBackend.startHost()
        TestBackend.runOffMain { ServiceLocatorImpl.instance.resetRepository() }
    }

    /**
     * Builds one issuer directory entry. Its modified_date_time is the field set relative to the
     * previous sync below.
     */
    private fun issuer(id: String, modified: Instant) = """{"id":"$id","name":"Issuer $id","created_date_time":"2021-01-01T00:00:00Z",
        "modified_date_time":"$modified","active":true,"identities":["https://issuer.example/$id"]}"""

    /**
     * Calls doWork on a worker from the test builder, so the result comes back directly without
     * scheduling through WorkManager.
     */
    private fun syncIssuers() = TestBackend.runOffMain { TestListenableWorkerBuilder.from(app, IssuerSyncWorker::class.java).build().doWork() }

    /** The latest successful issuer sync, read from the database that the app opened. */
    private fun latestIssuerSync() = TestBackend.runOffMain {
        val database = TestBackend.database()
        // The !! fails the test if no successful sync has been logged.
        IssuerSyncLogLocalDataSource(database.getIssuerSyncLogDao()).getLatestSuccessful()!!
    }

    @Test
    fun eachIssuerSyncIsLoggedAndTheNextAsksOnlyForIssuersChangedSinceTheLatest() {
        val b1 = "00000000-0000-0000-0000-0000000000b1"
        val b2 = "00000000-0000-0000-0000-0000000000b2"
        TestBackend.server.put(Directory.ISSUERS, issuer(b1, Instant.parse("2021-02-01T00:00:00Z")))
        assertEquals(ListenableWorker.Result.success(), syncIssuers())
        val first = latestIssuerSync()
        assertEquals(listOf(b1), first.issuerIdentifiers)

        // The modified time is the first sync's time plus one millisecond (for example …000
        // becomes …001), so this issuer counts as changed since that sync.
        TestBackend.server.put(Directory.ISSUERS, issuer(b2, Instant.ofEpochMilli(first.syncTime.time + 1)))
        assertEquals(ListenableWorker.Result.success(), syncIssuers())
        val second = latestIssuerSync()
        // Only b2 is listed, so the second run did not take b1 again.
        assertEquals(listOf(b2), second.issuerIdentifiers)
        // syncTime is a Date, so this compares instants; a later run must log a later time.
        assertTrue(second.syncTime > first.syncTime)
    }

    @Test
    fun selectingTimelineRowsLogsThemWithTheLatestSelectionFirst() {
        // The user is inserted straight into the repository, because the timeline logs are read by
        // this identifier.
        val user = User(Identifier.createRandom(), "Ada", null, null, null, Date(), null, true, true)
        TestBackend.runOffMain { app.userRepository.insertUser(user) }
        val id = "00000000-0000-0000-0000-0000000000c1"
        TestBackend.server.put(Directory.PROVIDERS, providerJson(id, "Clinic", "https://fhir.example/clinic", "SS4"))
        // Syncs providers from the directory, so the provider row to select exists in the app.
        val provider = TestBackend.runOffMain {
            app.smartDataProviderRepository.syncDataProviders(null)
            app.smartDataProviderRepository.getDataProvider(Identifier.parse(id))!!
        }
        val timeline = Robolectric.buildActivity(Activity::class.java).setup().get().getVmFactory().create(TimelineViewModel::class.java)
        val logs = DefaultTimelineLogRepository(TimelineLogLocalDataSource(app.timelineLogDao))
        // Takes the first value the log flow emits for the user.
        fun logged() = TestBackend.runOffMain { logs.getTimelineLogs(user.identifier).first() }

        // As TimelineFragment does when its provider row, then one of its fetch rows, is tapped.
        timeline.select(provider)
        // The log is written asynchronously after select, so the test waits for the expected count
        // before selecting again.
        Screens.settle { logged().size == 1 }
        timeline.select(TimelineProviderDate(provider, Date(1000)))
        Screens.settle { logged().size == 2 }

        // A fetch row logs as provider id + "/fetch/" + the date in milliseconds (1000 here); a
        // provider row logs as the id alone. The newer selection comes first.
        assertEquals(listOf("$id/fetch/1000", id), logged().map { it.timelineLogIdentifier })
    }
}
